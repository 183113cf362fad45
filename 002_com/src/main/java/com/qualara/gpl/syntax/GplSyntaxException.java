/*
 * Abstract checked base for syntax errors, built from a message and optionally an underlying
 * cause.
 */
package com.qualara.gpl.syntax;

public abstract class GplSyntaxException extends Exception {
    protected GplSyntaxException(String message) {
        super(message);
    }
    protected GplSyntaxException(String message, Throwable cause) {
        super(message, cause);
    }
}
