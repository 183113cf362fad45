/*
 * Checked exception that appends the offending expression text to its message and keeps that text
 * in a public field.
 */
package com.qualara.gpl.syntax.expressions;

public final class InvalidExpressionException extends Exception {

    public final String expression;

    public InvalidExpressionException(String message, String expression) {
        super(message + ": " + expression);
        this.expression = expression;
    }
}
