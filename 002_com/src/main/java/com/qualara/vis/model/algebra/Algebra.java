package com.qualara.vis.model.algebra;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A class for combining varsets by means of a Grammar of Graphics expression.
 *
 * <p/>Expressions are as follows (f and g are variable names mapped to varsets, "1" for unity, or parenthesized expressions)
 * <table border = "1">
 * <tr><td><em>expression</em></td><td>operation</td></tr>
 * <tr><td>f * g</td><td>cross</td></tr>
 * <tr><td>f . g</td><td>dot</td></tr>
 * <tr><td>f / g</td><td>nest</td></tr>
 * <tr><td>f + g</td><td>blend</td></tr>
 * </table>
 * 
 * <p>Operator precedences are as follows (high to low)<br>
 * ()<br>
 * /<br>
 * . *<br>
 * +<br>
 *
 */
public final class Algebra {

    /**
     * The parser state lives on the instance, so each makeVarset call builds a fresh Algebra.
     */
    private StringTokenizer tokenizer;
    private String token;
    /**
     * When false, the next call to nextToken returns the last token again, giving one token of
     * lookahead or pushback.
     */
    private boolean newToken = true;
    private final Map variableMap = new HashMap(16);
    private Purpose purpose;

    private Algebra(Map variableMap, Purpose purpose) {
        // The map is copied, so later changes to the caller's map do not reach this parser.
        this.variableMap.putAll(variableMap);
        this.purpose = purpose;
    }

    private Expression parse(String algebra) {
        Log.fine("Algebra", "parse", "Grammar of Graphics expression= " + algebra);
        if (algebra == null) throw new UnsupportedOperationException("null string entered for algebraic expression");
        if (algebra.length() < 1) throw new UnsupportedOperationException("no algebraic expression to parse");
        // Delimiters are returned as tokens so that operators and parentheses can be seen; spaces
        // stay inside names and are trimmed later.
        tokenizer = new StringTokenizer(algebra, "+*./();", true);
        Expression result = expression();
        // Tokens left after a complete expression, such as a trailing ")", are not rejected here.
        if (result == null) throw new UnsupportedOperationException("syntax error");
        Log.fine("Algebra", "parse", "completed");
        return result;
    }

    /**
     * Lowest precedence: "+" joins terms from left to right.
     */
    private Expression expression() {
        Expression result = term();
        while (true) {
            String op = getOperatorToken();
            if (op == null) break;
            if ("+".equals(op)) {
                result = new Blend(result, term());
            } else {
                // Any other operator is pushed back for the caller.
                newToken = false;
                break;
            }
        }
        return result;
    }

    /**
     * "*" and "." share one precedence level and are applied from left to right.
     */
    private Expression term() {
        Expression result = factor();
        while (true) {
            String op = getOperatorToken();
            if (op == null) break;
            if ("*".equals(op)) {
                result = new Cross(result, factor());
            } else if (".".equals(op)) {
                result = new Dot(result, factor());
            } else {
                newToken = false;
                break;
            }
        }
        return result;
    }

    /**
     * "/" binds tightest, and because it recurses on factor, "a/b/c" groups as a/(b/c).
     */
    private Expression factor() {
        Expression result = operand();
        while (true) {
            String op = getOperatorToken();
            if (op == null) break;
            if ("/".equals(op)) {
                result = new Nest(result, factor());
            } else {
                newToken = false;
                break;
            }
        }
        return result;
    }

    private Expression operand() {
        String variableName = nextToken();
        // "1" is always read as the unity varset, even if the map holds a variable named "1".
        if ("1".equals(variableName)) {
            return new Operand(new UnityVarSet(purpose));
        }
        VarSet variableSet = (VarSet) variableMap.get(variableName);
        if (variableSet != null) {
            newToken = true;
            return new Operand(variableSet);
        }
        // The token is not a known variable, so it is pushed back and tried again as "(".
        newToken = false;
        String lp = getLeftParenthesisToken();
        if (lp != null) {
            Expression e = expression();
            String rp = getRightParenthesisToken();
            if (rp == null) throw new UnsupportedOperationException("unmatched parentheses");
            return e;
        } else {
            throw new UnsupportedOperationException("unrecognized token: " + variableName);
        }
    }

    private String nextToken() {
        if (newToken) {
            token = null;
            while (token == null && tokenizer.hasMoreTokens()) {
                String s = tokenizer.nextToken().trim();
                if (s.length() > 0) token = s;
            }
        } else
            newToken = true;
        return token;
    }

    /**
     * A non-operator token is returned as null but left unread for the next call; the end of input
     * also gives null.
     */
    private String getOperatorToken() {
        String result = nextToken();
        if (result == null) {
            return null;
        }
        newToken = false;
        if (!(".".equals(result) || "*".equals(result) || "/".equals(result) || "+".equals(result))) {
            result = null;
        } else {
            newToken = true;
        }
        return result;
    }

    private String getLeftParenthesisToken() {
        String lp = nextToken();
        if (lp == null) {
            return null;
        }
        newToken = false;
        if ("(".equals(lp)) {
            newToken = true;
        } else {
            lp = null;
        }
        return lp;
    }

    private String getRightParenthesisToken() {
        String rp = nextToken();
        if (rp == null) {
            return null;
        }
        newToken = false;
        if (")".equals(rp)) {
            newToken = true;
        } else {
            rp = null;
        }
        return rp;
    }

    /**
     * Returns the VarSet that specifies the graphic structure specified by a Grammar of Graphics expression.
     * An UnsupportedOperationException is thrown if {@code gofgExpression} is null, empty or cannot be parsed.
     * @param gofgExpression   the Grammar of Graphics expression
     * @param variableMap   maps a String to a VarSet
     * @param purpose   what the varset is for (coordinate or aesthetic)
     * @return the VarSet that represents the graphic element
     * @throws IncompatibleDomainException    if two varsets have incompatible domains and a combination operator is applied
     * @throws IncompatibleVariablesException  if two varsets are listwise compatible but from different sources
     */
    public static VarSet makeVarset(String gofgExpression, Map variableMap, Purpose purpose) throws IncompatibleDomainException, IncompatibleVariablesException {
        Algebra algebra = new Algebra(variableMap, purpose);
        Expression expression = algebra.parse(gofgExpression);
        return expression.compute();
    }

}
