/*
 * Signals that a column cannot label a variable, building the message from both names when
 * requested.
 */
package com.qualara.vis.exception;

public class BadLabelColumnException extends VisualizationDataException {
    String labelColumn;

    String variable;

    /**
     * Leaves both fields null, so getMessage then yields "null is not a valid label column for
     * null".
     */
    public BadLabelColumnException() {
        super();
    }

    public BadLabelColumnException(String labelColumn, String variable) {
        this.labelColumn = labelColumn;
        this.variable = variable;
    }

    public String getColumn() {
        return labelColumn;
    }

    public String getVariable() {
        return variable;
    }

    public String getMessage() {
        return labelColumn + " is not a valid label column for " + variable;
    }

}
