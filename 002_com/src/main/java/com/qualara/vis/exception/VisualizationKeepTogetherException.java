package com.qualara.vis.exception;

import com.qualara.vis.util.Copyright;

/**
 * A Visualization exception which is thrown when a keep together is bigger than
 * the whole page .
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\n")
public class VisualizationKeepTogetherException extends VisualizationPageFitException {

    /**
     * Constructs an exception from the parameters
     * 
     * @param heightError Whether the height of the table exceeds the page
     *            height.
     * @param widthError Whether the width of the table exceeds the page width.
     */
    public VisualizationKeepTogetherException(boolean widthError, boolean heightError) {
        // Both flags are stored by the parent; getMessage reads only the width flag.
        super(widthError, heightError);
    }

    /**
     * If widthError is false the text says tall, even when heightError is also false.
     */
    @Override
    public String getMessage() {
        return "The page size requested does not fit with the print keep togethers, a keep together" +
                " is too " + (widthError
                        ? "wide"
                        : "tall");
    }

}
