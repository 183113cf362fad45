package com.qualara.gpl.syntax.expressions;

import com.qualara.gpl.parser.QuoteHider;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.semantics.UndefinedException;
import com.qualara.gpl.syntax.primitive.SystemConstant;
import com.qualara.gpl.syntax.primitive.SystemConstants;
import com.qualara.gpl.util.NeverShouldHappenException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A ExpressionBuilder converts String based expressions (Example: "a*b+c") to
 * Expression objects.
 *
 * The parser places the components in a two dimensional array.  The first index
 * is the dimension (the parts separated by '*'), the second index is the term
 * (the parts separated by '+'), in the order in which they occur from left to right.
 *
 */
public final class ExpressionBuilder {

    /**
     * The library is shared by all calls and only looked up once.
     */
    private static final Library lib = GplLibrary.getInstance();
    /**
     * These matchers hold state and are shared, so build is synchronized to keep concurrent calls
     * from resetting each other's matcher.
     */
    private static final Matcher parenthesesMatcher = Pattern.compile("[\\(\\)]").matcher("");
    /**
     * A plus with at most one space on each side separates terms, so "a + b" and "a+b" split
     * alike.
     */
    private static final Pattern termSplitter = Pattern.compile("\\s?\\+\\s?");
    /**
     * A whole dimension wrapped in double quotes is a user constant; group 1 is the text between
     * the first and last quote.
     */
    private static final Matcher userConstantMatcher = Pattern.compile("\\\"(.*)\\\"").matcher("");

    /**
     * Private constructor for this util class. All methods are static.
     */
    private ExpressionBuilder() {
    }

    /**
     * Parses the expression string into an Expression. Expressions that contain
     * nested cluster operations (slash operator) produce nested expression components.
     *
     * @throws InvalidExpressionException if the expression cannot be parsed
     * @param expression the expression text
     * @return the parsed expression
     */
    public synchronized static Expression build(String expression) throws InvalidExpressionException {
        // The original text is kept next to the parsed components so error messages can quote it.
        return new Expression(buildVarnames(expression), expression);
    }

    // expression is expanded to its simplest form.
    // Then generate the component array from the expression.
    private static ExpressionComponent[][] buildVarnames(String expression) throws InvalidExpressionException {
        // Expansion runs before parsing so the splitters below only see the expanded form.
        final Expander expander = new Expander(expression);
        expression = expander.getExpandedExpression();
        return parse(expression);
    }

    private static ExpressionComponent[][] parse(String expression) throws InvalidExpressionException {
        final String[] terms = getTerms(expression);
        final int nTerms = terms.length;
        // Indexed [term][dimension] while splitting; the result is transposed to
        // [dimension][term].
        final String dim2[][] = new String[nTerms][];

        // split each term into its dimensions
        for (int t = 0; t < nTerms; ++t) {
            dim2[t] = splitDimensions(terms[t]);
        }

        // number of dimensions, taken from the first term
        final int nDim = dim2.length == 0 ? 0 : dim2[0].length;
        // An empty expression gives zero dimensions and an empty array.
        ExpressionComponent[][] components = new ExpressionComponent[nDim][];

        // components are indexed [dimension][term]
        for (int t = 0; t < nTerms; ++t) {
            for (int dim = 0; dim < nDim; ++dim) {
                if (components[dim] == null) {
                    components[dim] = new ExpressionComponent[nTerms];
                }
                components[dim][t] = buildExpressionComponent(dim2[t][dim]);
            }
        }
        return components;
    }

    /**
     * Iteratively remove enclosing parentheses from string.
     */
    private static String removeParentheses(String expression) {
        // Each pass strips one wrapping pair, so "((a))" becomes "(a)" and then "a".
        Object[] sideEffect;
        boolean exit = false;
        while (!exit) {
            sideEffect = removeOutermostPair(expression);
            exit = sideEffect[0].equals(Boolean.FALSE);
            expression = (String)sideEffect[1];
        }
        return expression;
    }

    private static Object[] removeOutermostPair(String expression) {
        // Only a string that both starts with "(" and ends with ")" can be wrapped.
        if (!expression.startsWith("(")) {
            return new Object[]{Boolean.FALSE, expression}; // no change
        } else if (!expression.endsWith(")")) {
            return new Object[]{Boolean.FALSE, expression}; // no change
        }
        parenthesesMatcher.reset(expression);
        int parentheses = 0;
        String parenthesis;
        while (parenthesesMatcher.find()) {
            parenthesis = parenthesesMatcher.group(0);
            int position = parenthesesMatcher.start(0);
            if (parenthesis.equals("(")) {
                ++parentheses;
            } else if (parenthesis.equals(")")) {
                // The pair only wraps the whole string if the "(" at index 0 closes at the last
                // character; "(a)*(b)" closes early and is left unchanged.
                if (--parentheses == 0) {
                    if (position == expression.length() - 1) {
                        return new Object[]{Boolean.TRUE, expression.substring(1, expression.length() - 1)};
                    } else {
                        return new Object[]{Boolean.FALSE, expression};
                    }
                }
            } else {
                throw new NeverShouldHappenException("Never Should happen");
            }
        }
        // Reached when the opening parenthesis is never closed, as in "((a)".
        throw new NeverShouldHappenException("Unmatched parentheses");
    }

    /*
     *  This is a little nasty, we have to worry about + signs with LEAD(a,b+c) and
     * 'Segment + 1' as well as 'Segment+1' and 'Segment + 1'
     */
    private static String[] getTerms(String expression) {
        // Quoted text is hidden first so that plus signs and parentheses inside quotes are neither
        // split nor counted.
        QuoteHider hider  = new QuoteHider();
        expression = hider.hideQuotes(expression);
        // Outer parentheses are removed before splitting so "(a+b)" gives two terms.
        expression = removeParentheses(expression);
        String[] terms = splitTopLevelTerms(expression);
        // splitting an empty string yields a single empty term
        if (terms.length == 1 && terms[0].equals("")) {
            terms = new String[0]; // no terms
        }
        for (int t = 0; t < terms.length; ++t) {
            // Each term may still be wrapped, as in "(a*b)+(c)".
            terms[t] = removeParentheses(terms[t]);
            // Quotes must be restored before any later step reads the term's text.
            terms[t] = hider.restoreQuotes(terms[t]);
        }
        return terms;
    }

    /*
     * Splits at plus signs that are not inside parentheses, with the same handling of empty
     * parts as String.split.
     */
    private static String[] splitTopLevelTerms(String expression) {
        final List<String> parts = new ArrayList<String>();
        final Matcher m = termSplitter.matcher(expression);
        int depth = 0;
        int scanned = 0;
        int start = 0;
        while (m.find()) {
            for (; scanned < m.start(); ++scanned) {
                final char c = expression.charAt(scanned);
                if (c == '(') {
                    ++depth;
                } else if (c == ')') {
                    --depth;
                }
            }
            if (depth == 0) {
                parts.add(expression.substring(start, m.start()));
                start = m.end();
            }
        }
        if (parts.isEmpty()) {
            return new String[]{expression};
        }
        parts.add(expression.substring(start));
        int size = parts.size();
        while (size > 0 && parts.get(size - 1).isEmpty()) {
            --size;
        }
        return parts.subList(0, size).toArray(new String[size]);
    }

    /*
     * splits dimensions at '*'. this is more complicated than you might think, consider
     * the following combinations which need to work: x*col(COUNT)*y*z or x*col(COUNT*2)
     * Does not split dimensions at '+', '-' . this is more complicated than you might think,
     * consider the String 9 +66 for dim 2.
     */
    private static String[] splitDimensions(String expression) {
        expression = removeParentheses(expression);
        // Stars inside parentheses or quotes are not counted, so "x*col(COUNT*2)" splits into just
        // two parts.
        StarFinder starFinder = new StarFinder(expression);
        final int[] starPositions = starFinder.getStarPositions();
        // n stars give n+1 dimensions.
        String[] splitTerms = new String[starPositions.length+1];
        if (starPositions.length == 0) {
            splitTerms[0] = expression;
        } else {
            for (int i = 0; i < starPositions.length; ++i) {
                // Each part starts one character after the previous star, so the star itself is
                // not kept.
                final int previousPosition = i == 0 ? 0 : starPositions[i-1] + 1;
                splitTerms[i] = expression.substring(previousPosition, starPositions[i]);
            }
            splitTerms[starPositions.length] = expression.substring(starPositions[starPositions.length-1] + 1);
        }
        // each dimension may still be wrapped in parentheses
        for (int i = 0; i < splitTerms.length; ++i) {
            splitTerms[i] = removeParentheses(splitTerms[i]);
        }
        return splitTerms;
    }

    private static ExpressionComponent buildExpressionComponent(String expression) throws InvalidExpressionException {
        // The literal "1" is the unity component, shared as a single instance.
        if (expression.equalsIgnoreCase("1")) {
            return Unity.INSTANCE;
        }
        // Known constants come first; an unknown name that is predefined is an error.
        // Anything that is no system constant becomes a user constant, a nest or a variable.
        try {
            return new SystemConstantExpressionComponent(lib.getConstant(expression));
        } catch (UndefinedException e) {
            try {
                // A name the library does not know may still be a well-formed system constant; a
                // predefined one that is not found raises the original UndefinedException.
                SystemConstant sc = new SystemConstant(expression);
                if (SystemConstants.isPredefined(sc)) {
                    throw e;
                }
                return new SystemConstantExpressionComponent(sc);
            } catch (IllegalArgumentException p) {
                // not a system constant
            }
        }
        // This check comes after the constant lookups, so a quoted name is only a user constant if
        // it is no system constant.
        userConstantMatcher.reset(expression);
        if (userConstantMatcher.matches()) {
            return new UserConstant(userConstantMatcher.group(1));
        }
        // Nesting is checked last, just before the plain variable fallback, so slashes inside
        // quotes fall through to Variable.
        if (Expressions.isNested(expression)) {
            return NestedExpressionComponent.build(expression);
        }
        return new Variable(expression);
    }

    /**
     * Gives package-level access to the private parse steps.
     */
    static final class Debugger {
        private Debugger() {
        }
        static ExpressionComponent buildExpressionComponent(String expression) throws InvalidExpressionException {
            return ExpressionBuilder.buildExpressionComponent(expression);
        }
        static ExpressionComponent[][] parse(String expression) throws InvalidExpressionException {
            return ExpressionBuilder.parse(expression);
        }
        static String[] splitDimensions(String expression) {
            return ExpressionBuilder.splitDimensions(expression);
        }
        static String removeParentheses(String expression) {
            return ExpressionBuilder.removeParentheses(expression);
        }
    }

}
