package com.qualara.vis.specification.action;

import com.qualara.vis.util.Copyright;

/**
 * Used to signify that a variable dimension should be removed
 * from the visualization
 * 
 */
@Copyright(
        "\r\n" + 
        "\r\n" + 
        "Licensed Materials - Property of Example Corp\r\n" + 
        "\r\n" + 
        "Example Corp Products: Visualization Platform\r\n" + 
        "\r\n" + 
        "(C) Copyright Example Corp. 2003, 2011\r\n" + 
        "\r\n" + 
        "US Government Users Restricted Rights - Use, duplication or\r\n" + 
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
        "\r\n"
        )
public class RemoveDimensionActionSpecification extends GraphContextualActionSpecification {

    /**
     * Used to indicate which dimension is being removed.
     */
    private static final String DIMENSION = "dimension";
    
    /**
     * Indicates whether the y and z dimensions were switched.
     */
    private static final String ISSWITCHEDYANDZ = "switchedYandZ";

    
    /**
     * Constructor
     */
    public RemoveDimensionActionSpecification(Integer intDimension, Boolean actuallyRemoveIndex) {
    	// Chains to the no-argument constructor first, so the superclass is set up before any
    	// attribute is written.
    	this();
    	// Null is stored as given; no range check is applied to the dimension index.
    	setDimension(intDimension);
    	// The second argument fills the switched-Y-and-Z flag, whatever its parameter name
    	// suggests.
    	setIsSwitchedYandZ(actuallyRemoveIndex);
    }

    /**
     * Constructor
     */
    public RemoveDimensionActionSpecification() {
        // The strings are passed up and discarded.
        super("Used to signify that a dimension has been removed" + 
              " from the visualization",
              "http://www.vendor.example/visualization/specification/" +
              "dimension.html");
    }

    /********************** Functional Methods **********************/

    /**
     * Sets the index of the dimension to be removed.
     * @param index of the dimension to be removed.
     */
    public void setDimension(Integer index) {
        // Any Integer, including null or a negative value, is accepted here.
        this.setAttribute(DIMENSION, index);
    }

    /**
     * Gets the index of the dimension which is being removed.
     * @return the Integer representation of the dimension. 
     */
    public Integer getDimension() {
        // Returns null when no dimension was set.
        return this.getAttributeAsInt(DIMENSION);
    }
    
    /**
     * Sets whether the y and z dimensions were switched.
     * @param b true if they were switched, false otherwise.
     */
    public void setIsSwitchedYandZ(Boolean b) {
        // Null is stored as given, so the flag can be left unknown.
        this.setAttribute(ISSWITCHEDYANDZ, b);
    }
    
    /**
     * Gets whether the y and z dimensions were switched.
     * @return true if they were switched, false otherwise.
     */
    public Boolean getIsSwitchedYandZ() {
        // Returns null when the flag was never set, not false.
        return this.getAttributeAsBoolean(ISSWITCHEDYANDZ);
    }
    
}
