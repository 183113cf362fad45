package com.qualara.vis.exception;

/**
 * Used to make no-checked exceptions for code that can't deal with checked exceptions.
 * Should generally not be caught except at the very top of the call stack.
 */
public class VisualizationRuntimeException extends RuntimeException {
    /**
     * Unchecked, so it can cross interfaces whose methods declare no checked exceptions.
     */
    public VisualizationRuntimeException(String message) {
        super(message);
    }

    public VisualizationRuntimeException(Throwable cause) {
        super(cause);
    }
}
