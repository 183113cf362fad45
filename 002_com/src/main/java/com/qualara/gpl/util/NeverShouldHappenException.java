package com.qualara.gpl.util;

/**
 * Unchecked; signals a state the code rules out, such as an unknown enum-like value or a checked
 * exception that cannot occur for the given input.
 */
public class NeverShouldHappenException extends RuntimeException {
    public NeverShouldHappenException(String message) {
        super(message);
    }

    /**
     * Unchecked, so it can rethrow an impossible checked exception as its cause from a method that
     * declares nothing.
     */
    public NeverShouldHappenException(Throwable cause) {
        super(cause);
    }

    public NeverShouldHappenException(String message, Throwable cause) {
        super(message, cause);
    }
}
