/*
 * Wraps an I/O failure as a system error with a fixed message, keeping the cause attached.
 */
package com.qualara.vis.exception;

public class VisualizationIOException extends VisualizationSystemException {
    public VisualizationIOException(Throwable cause) {
        super(cause);
    }

    public String getMessage() {
        return "An I/O exception occurred";
    }
}
