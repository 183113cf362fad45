package com.qualara.vis.exception;

import com.qualara.vis.util.Copyright;

/**
 * A page fit exception caused by the widows and orphans settings; it is
 * always reported as a height error.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\n")
public class VisualizationWidowsAndOrphansException extends VisualizationPageFitException {
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private int rowsPerPage;
    /**
     * Constructs an exception from the parameters
     */
    public VisualizationWidowsAndOrphansException() {
        // Always a height-only error, so the inherited message says a cell is too tall.
        super(false, true);
    }

    /**
     * Delegates to the no-argument constructor so the height flag is set the same way before the
     * row count is stored.
     */
    public VisualizationWidowsAndOrphansException(int rowsPerPage) {
        this();
        this.rowsPerPage = rowsPerPage;
    }

    public int getRowsPerPage() {
        return rowsPerPage;
    }
}
