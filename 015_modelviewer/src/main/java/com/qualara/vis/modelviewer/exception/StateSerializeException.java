/*
 * A ModelViewerException built only around a wrapped throwable cause.
 */
package com.qualara.vis.modelviewer.exception;

public class StateSerializeException extends ModelViewerException {

    public StateSerializeException(Throwable ex) {
        super(ex);
    }
    
}
