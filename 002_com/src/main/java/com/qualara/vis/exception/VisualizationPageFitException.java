package com.qualara.vis.exception;

import com.qualara.vis.util.Copyright;

/**
 * An exception to throw when a visualization object does not fit on a page and
 * has been unable to fit in the fixed amount of space assigned to it.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\n")
public class VisualizationPageFitException extends VisualizationSystemException {

    /**
     * Set once in the constructor; both false means the caller did not say which dimension failed.
     */
    protected final boolean heightError;
    protected final boolean widthError;

    /**
     * Constructs an exception indicating that something did not fit but has not
     * properly specified if it was the height or width that did not fit.
     */
    public VisualizationPageFitException() {
        // Neither flag is set, so getMessage returns only the base sentence with no cause suffix.
        this(false, false);
    }

    /**
     * Constructs an exception from the parameters
     * 
     * @param heightError Whether the height of the table exceeds the page
     *            height.
     * @param widthError Whether the width of the table exceeds the page width.
     */
    public VisualizationPageFitException(boolean widthError, boolean heightError) {
        // No cause is wrapped; the failure is described only by the two flags.
        super(null);
        this.widthError = widthError;
        this.heightError = heightError;
    }

    /**
     * Returns whether the exception was due to height.
     * 
     * @return whether the exception was due to height
     */
    public boolean isHeightError() {
        return heightError;
    }

    /**
     * Returns whether the exception was due to width.
     * 
     * @return whether the exception was due to width
     */
    public boolean isWidthError() {
        return widthError;
    }

    /**
     * Builds the text from the flags; for example width true and height false gives the base
     * sentence plus ": at least one cell is too wide".
     */
    @Override
    public String getMessage() {
        String s = "The page size requested does not fit the table cells";
        // Both must be tested first, otherwise the single-flag branches would report only one
        // dimension.
        if (widthError && heightError) {
            s += ": at least one cell is both too wide and too tall";
        } else if (widthError) {
            s += ": at least one cell is too wide";
        } else if (heightError) {
            s += ": at least one cell is too tall";
        }
        return s;
    }
}
