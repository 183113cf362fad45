package com.qualara.vis.specification.data;

import java.util.Collections;

/**
 * The ExpressionVariableSpecification implements VariableSpecifications for
 * the case in which a VariableSpecification defines a 'formula' variable.
 * In such a case, the expression can be provided as an expression to be
 * evaluated.
 *
 */
public class ExpressionVariableSpecification extends VariableSpecification {

    private static final String EXPRESSION = "expression";

	/**
     * Create a new, empty ExpressionVariableSpecification.
     */
    public ExpressionVariableSpecification() {
        // An expression variable refers to no other specification, so no reference attributes are
        // declared.
        super(Collections.EMPTY_LIST);
    }

    /**
     * Creates an ExpressionVariableSpecification using an expression and specifying
     * whether the variable should be treated as categorical.
     *
     * @param expression The expressions used to evaluate the variable
     * @param categorical True if variable is categorical
     */
    public ExpressionVariableSpecification(String expression, Boolean categorical) {
        // Runs the empty constructor first so the attribute map exists before the setters store
        // values.
        this();
        setExpression(expression);
        setCategorical(categorical);
    }

    /**
     * Set the expression.
     *
     * @param expression the expression
     */
    public void setExpression(String expression) {
        // Stored as the "expression" attribute; a null expression is passed on to setAttribute as
        // given.
        setAttribute(EXPRESSION, expression);
    }

    /**
     * Get the expression.
     *
     * @return the expression
     */
    public String getExpression() {
        return getAttributeAsString(EXPRESSION);
    }
}
