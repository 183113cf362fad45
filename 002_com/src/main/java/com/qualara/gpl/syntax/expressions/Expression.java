/*
 * Holds a sum-of-products expression as a grid of components and renders it back to text. The
 * first index is the factor position and the second the term, so getDimensionCount is the number
 * of factors per term and getTermCount is the number of terms. Rendering joins factors with * and
 * terms with +, and quotes user constants. Equality compares the rendered strings ignoring case.
 */
package com.qualara.gpl.syntax.expressions;

import com.qualara.gpl.syntax.primitive.Primitive;

public final class Expression extends Primitive {
    /**
     * Every row is expected to have the same length; e.g. rows {a,b} and {c,d} render as a*c+b*d.
     */
    final ExpressionComponent varnames[][];

    private final String originalExpression;
    public Expression(ExpressionComponent[][] varnames) {
        this.varnames = varnames;
        // varnames must be assigned first, since toString reads it to build the stored text.
        this.originalExpression = this.toString();
    }
    /**
     * Keeps the caller's text as given, which may differ from the rendered form that toString
     * returns.
     */
    Expression(ExpressionComponent[][] varnames, String expressionString) {
        this.originalExpression = expressionString;
        this.varnames = varnames;
    }

    public int getTermCount() {
        // With no rows there are no terms; otherwise the length of the first row is the term
        // count.
        if (varnames.length == 0) {
            return 0;
        } else {
            return varnames[0].length;
        }
    }
    public int getDimensionCount() {
        return varnames.length;
    }
    public String getOriginalExpressionString() {
        return originalExpression;
    }
    public String toString() {
        return getStringFromVarnames(varnames);
    }
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Expression)) {
            return false;
        }
        Expression that = (Expression)obj;
        return this.toString().equalsIgnoreCase(that.toString());
    }
    public int hashCode() {
        return 3 * varnames.length + varnames.length == 0 ? 0 : varnames[0].length;
    }
    private static String getStringFromVarnames(ExpressionComponent[][] varnames) {
        int dimensionCount = varnames.length;

        if (dimensionCount == 0) {
            return "";
        }

        StringBuilder buf = new StringBuilder(200);
        int termCount = varnames[0].length;

        for (int i = 0; i < termCount; ++i) {
            if (i > 0) {
                buf.append("+");
            }

            for (int j = 0; j < dimensionCount; ++j) {
                // Checks the equal-length rule only when assertions are enabled. Without that
                // check, a shorter row throws ArrayIndexOutOfBoundsException, and extra entries in
                // a longer row are ignored.
                assert varnames[j].length == termCount;

                if (j > 0) {
                    buf.append("*");
                }

                ExpressionComponent component = varnames[j][i];
                assert component != null;
                buf.append(getStringFromComponent(component));
            }
        }
        return buf.toString();
    }
    private static String getStringFromComponent(ExpressionComponent component) {
        // User constants are wrapped in double quotes, so a component whose text is Red renders as
        // "Red".
        if (component instanceof UserConstant) {
            return "\"" + component.toString() + "\"";
        } else {
            return component.toString();
        }
    }
}
