package com.qualara.vis.exception;

/**
 * A bug in BrainArt (or in a third party component such as a data reader) meant that the visualization
 * could not complete.
 */
public class VisualizationInternalException extends VisualizationException {
    /**
     * A ClassCastException is wrapped in the more specific VisualizationCastException, and every
     * other cause, including null, gets the general type.
     */
    public static VisualizationInternalException create(Throwable cause) {
        if (cause instanceof ClassCastException) {
            ClassCastException e = (ClassCastException) cause;
            return new VisualizationCastException(e);
        }
        return new VisualizationInternalException(cause);
    }

    protected VisualizationInternalException() {
    }

    /**
     * Protected, so code outside this package, other than subclasses, must go through create.
     */
    protected VisualizationInternalException(Throwable cause) {
        super(cause);
    }

    public String getMessage() {
        return "An internal error occured";
    }
}
