package com.qualara.vis.specification.data;

import com.qualara.vis.util.Copyright;

/**
 * A source of data in a .sav file.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Analytics Products: Visualization Platform\r\n\r\n(C) Copyright Acme Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class SavFileSourceSpecification extends DataSpecification {
    private static final String FILENAME = "fileName";
    private static final String DRIVER = "OpenAccessDriver";

    /**
     * Default Constructor.
     */
    public SavFileSourceSpecification() {
        // Defaults to no file path and use of the open access driver.
        this( null, true );
    }
    
    public SavFileSourceSpecification(String fileName) {
        this( fileName, true );
    }
    
    public SavFileSourceSpecification(String fileName, boolean useOpenAccessDriver) {
        // The file path attribute is written even when null, as in the default constructor.
        setFilePath(fileName);
        setOpenAccessDriver(useOpenAccessDriver);        
    }

    /**
     * Sets the path of the .sav file.
     * 
     * @param fileName the path of the data file.
     */
    public void setFilePath(String fileName) {
        setAttribute(FILENAME, fileName);
        
    }

    /**
     * Returns the path of the .sav file.
     * 
     * @return the path of the data file.
     */
    public String getFilePath() {
        return getAttributeAsString(FILENAME);
    }
    
    public String getUrl() {
        // The URL is separate from the file path; both may be set at once.
        return getAttributeAsString("url");
    }

    public void setUrl(String url) {
        setAttribute("url", url);
    }
    
    public void setOpenAccessDriver( boolean useOpenAccessDriver ){
        // Stored under the attribute name "OpenAccessDriver".
        setAttribute( DRIVER, useOpenAccessDriver );
    }
    
    public boolean getOpenAccessDriver(){
        // Unboxes the stored Boolean; if the attribute is absent this throws NullPointerException.
        return getAttributeAsBoolean( DRIVER );
    }
}
