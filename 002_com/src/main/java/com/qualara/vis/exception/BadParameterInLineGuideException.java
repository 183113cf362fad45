/*
 * Reports a bad parameter name in a line guide, quoting it in single marks within the message.
 */
package com.qualara.vis.exception;

public class BadParameterInLineGuideException extends VisualizationInternalException {
    private String parameter;

    public BadParameterInLineGuideException(String parameter) {
        this.parameter = parameter;
    }

    public String getMessage() {
        return "Bad parameter: '" + parameter + "' in lineGuide";
    }

}
