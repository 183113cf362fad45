/*
 * Wraps any failure as a system error whose message always says the SAX parser failed.
 */
package com.qualara.vis.exception;

public class VisualizationParserConfigurationException extends VisualizationSystemException {

    @Override
    public String getMessage() {
        return "The SAX Parser failed";
    }

    public VisualizationParserConfigurationException(Throwable cause) {
        super(cause);
    }
}
