/*
 * A ModelViewerException that can only be built around a throwable cause.
 */
package com.qualara.vis.modelviewer.exception;

public class ViewRenderingException extends ModelViewerException {

    public ViewRenderingException(Throwable ex) {
        super(ex);
    }
    
}
