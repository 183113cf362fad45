package com.qualara.gpl.syntax.expressions;

import com.qualara.gpl.syntax.primitive.DimensionPrimitive;
import com.qualara.gpl.syntax.primitive.UserVariableName;
import com.qualara.gpl.syntax.primitive.VariableName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Expressions {

    private Expressions() { }

    public static Expression getTerm(Expression expression, int col) {
        // Keeps every dimension but only one term, col, which is one-based.
        ExpressionComponent[][] var = new ExpressionComponent[expression.varnames.length][];
        for (int i = 0; i < var.length; ++i) {
            var[i] = new ExpressionComponent[] {expression.varnames[i][col-1]};
        }
        return new Expression(var);
    }

    public static UserVariableName getVariableName(Expression expression, DimensionPrimitive dim) {
       // dim is one-based; the name is read from the first term of that dimension only.
       return expression.varnames[(dim.getFirstDim().intValue()) - 1][0].getVariableName(dim.getNestingLevel());
    }

    public static Expression getDimension(Expression expression, int dim) {
        // The one-based dim becomes a single-dimension expression that shares the original term
        // array.
        return new Expression(new ExpressionComponent[][] {expression.varnames[dim-1]});
    }

    /**
     * Tests whether expression (string) contains a nest expression...but we have
     * to ignore those that slashes that are inside a quote.
     */
    public static boolean isNested(String expressionAsString) {
        // The ratio test relies on split dropping trailing empty parts, so a string ending in "/"
        // with no other slash gives one part.
        String[] dims = expressionAsString.split("/");
        if (dims.length < 2) {
            return false;
        }
        for (int i = 0; i < dims.length; i++) {
            // The limit keeps trailing empty parts; n quotes give n+1 parts, so an odd count means
            // an even number of quotes, which counts as a nest.
            String[] split = dims[i].split("\"", dims[i].length());
            int quotes = split.length;
            if (quotes % 2 == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the expression in the given dimension. If the dimension
     * contains all the same variables they will be consolidated.
     */
    public static Expression getClusterDimension(Expression expression, int dim) {
        ExpressionComponent[] expressions = expression.varnames[dim-1];
        // A dimension with one term, or a null one, is returned unchanged.
        if (expressions != null && expressions.length > 1) {
            /* See if all variables are the same for each expression.
             * if they are, return a single newExpression vs. one for each segment */
            boolean isSame = true;
            for (int i = 1; i < expressions.length; ++i) {
                // The non-short-circuit & keeps comparing after a mismatch; the result is the
                // same.
                isSame = isSame & expressions[0].equals(expressions[i]);
            }
            if(isSame) {
                ExpressionComponent[] single = new ExpressionComponent[]{expressions[0]};
                expressions = single;
            }
        }
        return new Expression(new ExpressionComponent[][]{expressions});
    }

    public static int getNestCount(Expression expression) {
        if (expression == null) {
            return 0;
        }
        int nestCount = 0;
        for (int dim = 0; dim < expression.varnames.length; ++dim) {
            // Only the top level is counted; nests inside a nest are not.
            for (int term = 0; term < expression.varnames[dim].length; ++term) {
                if (expression.varnames[dim][term] instanceof NestedExpressionComponent) {
                    ++nestCount;
                }
            }
        }
        return nestCount;
    }

    /**
     * Returns the component at the given one-based dimension and term.
     */
    public static ExpressionComponent getComponent(Expression expression, int dim, int term) {
        return expression.varnames[dim - 1][term - 1];
    }


    /**
     * Used to 'blend' multiple expressions into a single object by concatenating
     * the terms of all expressions in each dimension.<br>
     * <br>
     * The number of terms in the result is the total number of terms in all of
     * the given expressions.<br>
     * <br>
     * Note that the result will not be simplified (merged) for expression like
     * (a*b) + (a*b*c).
     */
    public static Expression blend(Expression[] expressions) {
        if (expressions.length == 0) {
            return new Expression(new ExpressionComponent[0][]);
        }
        int nestTerms = 0;
        for (int i = 0; i < expressions.length; ++i) {
            // The total term count of all expressions is the length of each blended dimension.
            nestTerms += expressions[i].getTermCount();
        }
        // All expressions are taken to have as many dimensions as the first; an expression with
        // fewer throws ArrayIndexOutOfBoundsException.
        final int nDimensions = expressions[0].getDimensionCount();
        ExpressionComponent[][] blended = new ExpressionComponent[nDimensions][];
        for (int dim = 0; dim < nDimensions; ++dim) {
            blended[dim] = new ExpressionComponent[nestTerms];
            int nestTerm = 0;
            for (int e = 0; e < expressions.length; ++e) {
                ExpressionComponent[] newVar = expressions[e].varnames[dim];
                final int newTerms = newVar.length;
                System.arraycopy(newVar, 0, blended[dim], nestTerm, newTerms);
                nestTerm += newTerms;
            }
        }
        return new Expression(blended);
    }

    /**
     * Remove all terms from this expression by deleting the given dimension.
     * @param dimensionToDelete The dimension to remove.
     * @return The expression with all variables in the <code>dimensionToDelete</code> removed.
     * @throws InvalidExpressionException if the dimension does not exist in the expression
     */
    public static Expression removeDimensionFromExpression(Expression expression, int dimensionToDelete) throws InvalidExpressionException {
        final ExpressionComponent[][] oldVarnames = expression.varnames;
        // dimensionToDelete is one-based; zero or a negative value is not rejected here.
        if (dimensionToDelete > oldVarnames.length) {
            throw new InvalidExpressionException(NO_DIM_IN_EXP, expression.getOriginalExpressionString());
        }
        // Every dimension is given the term count of the first dimension.
        final ExpressionComponent[][] newVarnames = new ExpressionComponent[oldVarnames.length - 1][oldVarnames[0].length];
        int targetDim = 0;
        for (int originalDim = 0; originalDim < oldVarnames.length; ++originalDim) {
            if (originalDim == dimensionToDelete - 1) {
                continue;
            }
            for (int term = 0; term < oldVarnames[0].length; ++term) {
                // targetDim only advances on dimensions that are kept, which closes the gap left
                // by the deleted dimension.
                newVarnames[targetDim][term] = oldVarnames[originalDim][term];
            }
            ++targetDim;
        }
        return new Expression(newVarnames);
    }

    /**
     * Replace the expression in the <code>dim</code> dimension with the
     * given <code>newDimensionExpression</code>.
     * @param dim The dimension to replace.
     * @param newDimensionExpression The expression to replace the <code>dim</code>'s expression.
     * @return A new <code>Expression</code> object with the given replaced dimension.
     */
    public static Expression setDimensionExpression(Expression expression, int dim, Expression newDimensionExpression) {
        // Copied so the original expression's arrays are not changed.
        final ExpressionComponent[][] varnames = copy(expression.varnames);
        // Only the first dimension of the new expression is used.
        varnames[dim - 1] = newDimensionExpression.varnames[0];
        return new Expression(varnames);
    }

    /**
     * Replace the expression in the <code>dim</code> dimension with a series
     * of Unities...<code>dim * 1 * 1 * ...</code>
     *
     * @param dim The dimension to replace.
     * @return A new <code>Expression</code> object with the given replaced dimension.
     */
    public static Expression setDimensionToUnity(Expression expression, int dim) {
        // The copy lets this loop overwrite the terms without touching the caller's expression.
        final ExpressionComponent[][] varnames = copy(expression.varnames);
        final ExpressionComponent[] d = varnames[dim - 1];
        for (int j = 0; j < d.length; ++j) {
            d[j] = Unity.INSTANCE;
        }
        return new Expression(varnames);
    }

    /**
     * Simple check to see if the expression itself is UNITY or
     * "Unity/Unity", "Color(Unity)", etc.  Basically, is this expression
     * responsible for rolling up to only 1 category?
     * @param dim
     * @return true if isUnity() or numerator contains one unity....
     */
    public static boolean isUnity(Expression expression, int dim) {
        // A dimension beyond the last one counts as unity.
        if (dim > expression.getDimensionCount()) {
            return true;
        }
        final Expression dimension = getDimension(expression, dim);
        assert dimension.varnames.length == 1 : "varnames length=" + dimension.varnames.length;
        final ExpressionComponent[] d = dimension.varnames[0];
        for (int i = 0; i < d.length; ++i) {
            boolean unityNotNested = d[i] instanceof Unity;
            if (!unityNotNested && d[i] instanceof NestedExpressionComponent) {
                Expression numerator = ((NestedExpressionComponent)d[i]).numerator;
                // A nest counts as unity when its numerator is one dimension whose terms are all
                // unity, as in "1/a".
                unityNotNested = numerator.getDimensionCount() == 1 && isUnity(numerator, 1);
            }
            if (!unityNotNested) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true if all terms in all dimensions are SystemConstants.
     */
    public static boolean isAllSystemConstants(Expression expression) {
        for (int dim = 1, max = expression.getDimensionCount(); dim <= max; ++dim) {
            if (!isSystemConstant(expression, dim)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param expression 
     * @param dim
     * @return {@code true} for expressions like
     * <pre><code>   ONE, SYSVAR("Now"), NOW,
     *   ONE*IFRAME, PAGE*SYSVAR("Now"),  etc.</code></pre>
     */
    public static boolean isSystemConstant(Expression expression, int dim) {
        // Unlike isUnity, a missing dimension here is an error.
        if (dim > expression.getDimensionCount()) {
            throw new IndexOutOfBoundsException("Dimension \"" + dim + "\" does not exist in expression \"" + expression + "\"");
        }
        final Expression dimension = getDimension(expression, dim);
        final ExpressionComponent[] d = dimension.varnames[0];
        for (int i = 0; i < d.length; ++i) {
            boolean sc = d[i] instanceof SystemConstantExpressionComponent;
            if (!sc && d[i] instanceof NestedExpressionComponent) {
                Expression numerator = ((NestedExpressionComponent)d[i]).numerator;
                sc = numerator.getDimensionCount() == 1 && isSystemConstant(numerator, 1);
            }
            if (!sc) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSingleSystemConstant(Expression expression) {
       if (expression.getDimensionCount() == 1 && expression.getTermCount() == 1) {
           return isSystemConstant(expression, 1);
       }
       return false;
    }

    public static Set<SystemConstantExpressionComponent> getSystemConstants(Expression expression) {
        if (expression == null) {
            return Collections.emptySet();
        }
        final Set<SystemConstantExpressionComponent> set = new HashSet<SystemConstantExpressionComponent>(5);
        final int nDim = expression.getDimensionCount();
        // This assumes all dimensions have the same number of terms.
        final int nTerm = expression.getTermCount();
        for (int dim = 1; dim <= nDim; ++dim) {
            for (int term = 1; term <= nTerm; ++term) {
                final ExpressionComponent current = getComponent(expression, dim, term);
                if (current instanceof SystemConstantExpressionComponent) {
                    set.add((SystemConstantExpressionComponent)current);
                } else if (current instanceof NestedExpressionComponent) {
                    set.addAll(getSystemConstants(((NestedExpressionComponent)current).numerator));
                }
            }
        }
        return set;
    }

    public static Set getUserConstants(Expression expression) {
        if (expression == null) {
            return new HashSet(0);
        }
        final Set set = new HashSet(5);
        final int nDim = expression.getDimensionCount();
        final int nTerm = expression.getTermCount();
        for (int dim = 1; dim <= nDim; ++dim) {
            for (int term = 1; term <= nTerm; ++term) {
                final ExpressionComponent current = getComponent(expression, dim, term);
                if (current instanceof UserConstant) {
                    set.add(current);
                } else if (current instanceof NestedExpressionComponent) {
                    set.addAll(getUserConstants(((NestedExpressionComponent)current).numerator));
                }
            }
        }
        return set;
    }

    public static boolean containsVariable(Expression e, VariableName n) {
        // This only checks user variables in numerators, including nested numerators.
        for (Object o : getNumeratorVariables(e)) {
            if (n.equals(o)) {
                return true;
            }
        }
        return false;
    }

    public static Set<UserVariableName> getNumeratorVariables(Expression expression) {
        final Set<UserVariableName> numeratorVariables = new HashSet<UserVariableName>(10);
        for(int i = 0; i < expression.getDimensionCount(); ++i) {
            for(int j = 0; j < expression.getTermCount(); ++j) {
                ExpressionComponent e = expression.varnames[i][j];
                if (e instanceof Variable) {
                    numeratorVariables.add(((Variable)e).getVariableName());
                } else if (e instanceof NestedExpressionComponent) {
                    numeratorVariables.addAll(getNumeratorVariables(((NestedExpressionComponent)e).numerator));
                }
            }
        }
        return numeratorVariables;
    }

    /** Returns the top level, or leaf level, variable names in the expression. */
    public static UserVariableName[] getVariableNames(Expression expression) {
        final ArrayList<UserVariableName> allVariables = new ArrayList<UserVariableName>();
        ExpressionComponent[][] varnames = expression.varnames;
        for (int i = 0; i < varnames.length; ++i) {
            for (int j = 0; j < varnames[i].length; ++j) {
                if (varnames[i][j] instanceof Variable) {
                    allVariables.add(((Variable)varnames[i][j]).getVariableName());
                }
            }
        }
        return allVariables.toArray(new UserVariableName[allVariables.size()]);
    }

    public static DimensionPrimitive getNestedAxisLabelFromDimension(DimensionPrimitive d, Expression e) {
        if (e == null) {
            return null;
        }
        final int dim = d.getFirstDim();
        if(isDimensionNested(e, dim)) {
            // The nest depth counts from the other end: with depth 3 and nesting level 1 the label
            // is level 2.
            final int nestLevel = getDimensionNestLevel(e, dim) - d.getNestingLevel();
            d = getDimensionPrimitive(dim, nestLevel);
        }
        return d;
    }

    public static DimensionPrimitive getDimensionPrimitive(int dim, int nestLevel) {
        // For example dim 2 at nest level 2 gives "2.1.1".
        String primativeString = dim + "";
        for(int i = 0; i < nestLevel; ++i) {
            primativeString += ".1";
        }
        return new DimensionPrimitive(primativeString);
    }

    public static int getDimensionNestLevel(Expression expression, int dim) {
        if (expression.varnames.length < dim) {
            return 0;
        }
        final ExpressionComponent[] d = expression.varnames[dim - 1];
        // Only the first term of the dimension is checked for nesting.
        if (!(d[0] instanceof NestedExpressionComponent)) {
            return 0;
        }
        return ((NestedExpressionComponent)d[0]).getNestLevels();
    }


    public static boolean isDimensionNested(Expression expression, int dim) {
        return (expression.varnames[dim-1][0] instanceof NestedExpressionComponent);
    }

    /**
     * Get the maximum NestLevel for all the dimensions of this GPL variable.
     * Returns zero if there is no expression.
     * @return Returns the maximum NestLevel for all the dimensions of this GPL variable.
     */
    public static int getMaxNestDepth(Expression expression) {
        if (expression == null) {
            return 0;
        }
        final int nDim = expression.getDimensionCount();
        int maxDepth = 0;
        for (int dim = 0; dim < nDim; ++dim) {
            maxDepth = Math.max(maxDepth, getDimensionNestLevel(expression, dim + 1));
        }
        return maxDepth;
    }

    public static Expression getFacetExpression(Expression expression, final int nFacets) {
        ExpressionComponent[][] ev = expression.varnames;
        // The first nFacets dimensions are skipped; if there are too few, the result has no
        // dimensions.
        final int nDim = Math.max(0, ev.length - nFacets);
        ExpressionComponent[][] facet = new ExpressionComponent[nDim][];
        for (int dim = 0; dim < facet.length; ++dim) {
            facet[dim] = ev[dim + nFacets]; // facets are always the last dimensions
        }
        return new Expression(facet);
    }

    private static ExpressionComponent[][] copy(ExpressionComponent[][] expressions) {
        final ExpressionComponent[][] varnames = new ExpressionComponent[expressions.length][];
        for (int j = 0; j < varnames.length; ++j) {
            // Both levels are copied so that changing terms in the copy does not change the
            // source.
            varnames[j] = new ExpressionComponent[expressions[j].length];
            System.arraycopy(expressions[j], 0, varnames[j], 0, expressions[j].length);
        }
        return varnames;
    }

    private static final String NO_DIM_IN_EXP = "The requested dimension does not exist in the expression";
}
