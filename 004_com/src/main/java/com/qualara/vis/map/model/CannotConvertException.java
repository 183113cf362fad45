package com.qualara.vis.map.model;

import com.qualara.vis.util.Copyright;

import java.io.File;

/**
 * Exception thrown when a shp file cannot be converted into a shape file model
 *
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\n\u00a9 Copyright Example Vendor 2011\r\n\r\n")
public class CannotConvertException extends Exception
{
    /**
     * Holds only the file; the message names it through File.toString and is always the same fixed
     * text.
     */
    private File file;

    /**
     * Constructor
     *
     * @param aFile the file being converted
     */
    public CannotConvertException(File aFile)
    {
        file = aFile;
    }

    @Override
    public String getLocalizedMessage()
    {
        return file + " cannot be converted.  Shape files must have only one layer and can only contain points, lines or polygons"; //$NON-NLS-1$
    }
}
