/*
 * Represents a numerator/denominator pair, split at the first slash that lies outside double
 * quotes. Each side is parsed again through ExpressionBuilder.build, so slashes left in the right
 * side nest again: a/b/c becomes a over (b/c). Nesting is always followed through the first
 * component of the first dimension of each denominator. getNestLevels, getDepth and
 * getVariableName all walk that same chain. equals and hashCode use both sides, and toString puts
 * parentheses around any side that is not a single term in a single dimension.
 */
package com.qualara.gpl.syntax.expressions;

import com.qualara.gpl.syntax.primitive.UserVariableName;

import java.util.regex.Pattern;

/**
 * A nested (numerator/denominator) expression component, such as a/b/c.
 */
public final class NestedExpressionComponent extends ExpressionComponent {

    /**
     * Matches a slash with one optional whitespace character on each side. build splits with limit
     * 2, so only the first slash divides: "a / b/c" gives "a" and "b/c".
     */
    private static final Pattern nestSplitter = Pattern.compile("(\\s?)(/\\s?)");

    static ExpressionComponent build(String text) throws InvalidExpressionException {
        String[] twoParts;
        if (text.indexOf("\"") < 0) {
            twoParts = nestSplitter.split(text, 2);
        } else {
            // slashes inside quotes, e.g. "Variable / Name" * v2, must not split
            twoParts = splitStringWithQuotes(text);
        }
        // A single part means no dividing slash was found, so the whole text becomes a plain
        // variable.
        if (twoParts.length == 1) {
            return new Variable(twoParts[0]); // not a real nest
        }
        // The right side keeps any further slashes, so building it can return another nested
        // component and produce a deeper chain.
        Expression nest1 = ExpressionBuilder.build(twoParts[0]);
        Expression nest2 = ExpressionBuilder.build(twoParts[1]);
        return new NestedExpressionComponent(nest1, nest2);
    }

    protected static String[] splitStringWithQuotes(String text) {
        int nextSlashPos = findFirstUnquotedSlash(text, 0);
        // If no slash is found outside quotes, the position is -1 and the text is kept whole.
        if (nextSlashPos < 0) {
            return new String[] {text};
        }
        String[] twoStrings = new String[2];
        twoStrings[0] = text.substring(0, nextSlashPos);
        twoStrings[1] = text.substring(nextSlashPos + 1);
        return twoStrings;
    }

    /**
     * Skips each quoted span by resuming the search just past its closing quote. For "a/b"/c, the
     * quote at 0 comes before the slash at 2, so the scan resumes at 5 and returns the slash at 5.
     */
    protected static int findFirstUnquotedSlash(String text, int offset) {
        if (text.length() <= offset) {
            // Returns -1 when nothing is left to scan or a quote is not closed, as no unquoted
            // slash is found.
            return -1;
        }
        int nextSlashPos = text.indexOf("/", offset);
        int nextQuotePos = text.indexOf("\"", offset);
        if (nextSlashPos >= nextQuotePos && nextQuotePos != -1) {
            int endQuotePos = text.indexOf("\"", nextQuotePos + 1);
            if(endQuotePos == -1) {
                return -1;
            }
            return findFirstUnquotedSlash(text, endQuotePos + 1);
        }
        return nextSlashPos;
    }

    /**
     * Package-visible so Expressions can read the numerator directly.
     */
    final Expression numerator;
    private final Expression denominator;

    /**
     * Neither side may be null; a null side throws NullPointerException naming which side it was.
     */
    public NestedExpressionComponent(Expression numerator, Expression denominator) {
        if (numerator != null) {
            this.numerator = numerator;
        } else {
            throw new NullPointerException("Numerator is null");
        }
        if (denominator != null) {
            this.denominator = denominator;
        } else {
            throw new NullPointerException("Denominator is null");
        }
    }

    public Expression getNumerator() {
        return this.numerator;
    }

    public Expression getDenominator() {
        return this.denominator;
    }

    /**
     * Returns text representation of this expression.
     */
    @Override
    public String toString() {
        return exprToString(numerator) + "/" + exprToString(denominator);
    }

    /**
     * A side with one dimension and one term prints bare. Any other side is wrapped in
     * parentheses, so a two-term numerator prints as (…)/b.
     */
    private static String exprToString(Expression expr) {
        boolean isSimpleExpression = expr.varnames.length == 1 // single dimension?
            && expr.varnames[0].length == 1; // single term?
        return isSimpleExpression ? expr.toString() : ("(" + expr.toString() + ")");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NestedExpressionComponent)) {
            return false;
        }
        NestedExpressionComponent esv = (NestedExpressionComponent)o;
        if (!this.denominator.equals(esv.denominator)) {
            return false;
        }
        if (!this.numerator.equals(esv.numerator)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 29 * this.numerator.hashCode() + this.denominator.hashCode();
    }

    /*
     * recursively determine the number of denominators
     */
    public int getNestLevels() {
        if (denominator == null) {
            return 0;
        }
        // Counts denominators along the first component. For a/(b/c) that component is nested,
        // giving 1 + 1 = 2.
        ExpressionComponent comp = denominator.varnames[0][0];
        if (comp instanceof NestedExpressionComponent) {
            return 1 + ((NestedExpressionComponent)comp).getNestLevels();
        }
        return 1;
    }

    @Override
    public UserVariableName getVariableName(int level) {
        // A level equal to this component's depth asks the numerator's first component at level 0;
        // any other level is passed down unchanged. For a/(b/c) the depth is 2: level 2 reaches a,
        // level 1 reaches b, and level 0 reaches c.
        if (level == getDepth()) {
            return numerator.varnames[0][0].getVariableName(0);
        } else {
            return denominator.varnames[0][0].getVariableName(level);
        }
    }

    /**
     * Follows the same chain as getNestLevels, so a/b has depth 1.
     */
    private int getDepth() {
        if (denominator.varnames[0][0] instanceof NestedExpressionComponent) {
            NestedExpressionComponent nestedExpressionComponent = (NestedExpressionComponent)denominator.varnames[0][0];
            return 1 + nestedExpressionComponent.getDepth();
        } else {
            return 1;
        }
    }
}
