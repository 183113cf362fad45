package com.qualara.vis.exception;

/**
 * The user did something wrong in specifying the visualization, but data would have been processed correctly.
 */
public abstract class VisualizationSpecificationException extends VisualizationException {

    /**
     * Protected, so only subclasses can be created, with or without a cause.
     */
    protected VisualizationSpecificationException(Throwable cause) {
        super(cause);
    }

    protected VisualizationSpecificationException() {
    }

    /**
     * @return The text specifying the user-visible message about the exception.
     * This should describe what happened, not why, and not recommend future actions,
     * just inform the user that a problem occurred in processing the request.
     */
    @Override
    public abstract String getMessage();
}
