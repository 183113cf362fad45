package com.qualara.vis.modelviewer.exception;

import com.qualara.vis.exception.VisualizationException;

/**
 * Abstract root of model viewer errors; only subclasses are thrown, and the no-arg and cause
 * constructors stay protected for them.
 */
public abstract class ModelViewerException extends VisualizationException {

    protected ModelViewerException() {
        super();
    }

    protected ModelViewerException(Throwable ex) {
        super(ex);
    }

    public ModelViewerException(String message) {
        super(message);
    }
    
}
