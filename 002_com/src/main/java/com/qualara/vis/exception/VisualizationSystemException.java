package com.qualara.vis.exception;

/**
 * An error occurred with the system running the visualization.  This usually means that a VisualizationSpecification
 * worked on one system but not on a different system.
 */
public abstract class VisualizationSystemException extends VisualizationException {

    /**
     * Package-private access keeps subclasses inside this package.
     */
    VisualizationSystemException(Throwable cause) {
        super(cause);
    }

    VisualizationSystemException() {
    }

    public abstract String getMessage();
}
