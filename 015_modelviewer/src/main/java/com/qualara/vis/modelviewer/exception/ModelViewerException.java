package com.qualara.vis.modelviewer.exception;

import com.qualara.vis.exception.VisualizationException;

/**
 * Abstract root of model viewer errors; only subclasses are thrown, and the no-arg and cause
 * constructors stay protected for them.
 */
public abstract class ModelViewerException extends VisualizationException {

    /**
     * The message given at construction; null for the cause constructors.
     */
    private final String message;

    protected ModelViewerException() {
        super();
        this.message = null;
    }

    protected ModelViewerException(Throwable ex) {
        super(ex);
        this.message = null;
    }

    public ModelViewerException(String message) {
        super();
        this.message = message;
    }

    /**
     * The message given at construction, else that of the cause.
     */
    public String getMessage() {
        return message != null ? message : super.getMessage();
    }
    
}
