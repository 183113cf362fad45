/*
 * Returns the constructor's text unchanged as its message, adding no prefix.
 */
package com.qualara.vis.exception;

public class MultipleResultVarSetException extends VisualizationDataException {

    private String message;

    public MultipleResultVarSetException(String msg) { this.message = msg; }

    public String getMessage() {
        return message;
    }

}
