package com.qualara.vis.exception;

import com.qualara.vis.util.Copyright;

/**
 * An exception to tell users that there is a problem with accessing the spss
 * sav files.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\n")
public class VisualizationSpssSavFileException extends VisualizationSystemException {

    /**
     * May be null, in which case getMessage ends with the text "null".
     */
    private final String id;

    /**
     * A constructor
     * 
     * @param id the name of the file
     * @param e the wrapped exception
     */
    public VisualizationSpssSavFileException(String id, Throwable e) {
        // The cause keeps the low-level failure while the id names the file involved.
        super(e);
        this.id = id;
    }

    /**
     * Returns the file id
     * 
     * @return the file id
     */
    public String getSpssSavFile() {
        return id;
    }

    @Override
    public String getMessage() {
        // String concatenation prints "null" when no id was given.
        return "An error occurred accessing spss sav file " + id;
    }

}
