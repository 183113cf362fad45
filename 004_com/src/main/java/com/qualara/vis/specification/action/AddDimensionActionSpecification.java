package com.qualara.vis.specification.action;

import com.qualara.vis.util.Copyright;

/**
 * Used to signify that a variable dimension should be added
 * to the visualization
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
public class AddDimensionActionSpecification extends GraphContextualActionSpecification {

    /**
     * The key for the name of the variable whose dimension is added.
     */
    private static final String VARIABLE_NAME = "variableName";

    /**
     * Constructor
     */
    public AddDimensionActionSpecification() {
        // The description and definition location go to the superclass constructor, which does not
        // store them.
        super("Used to signify that a variable dimension should be added" +
              " to the visualization",
              "http://www.vendor.example/visualization/specification/" +
              "variable.html");
    }

    /********************** Functional Methods **********************/

    /**
     * Sets the name of the variable who's dimension 
     * is being added
     * @param name of the variable
     */
    public void setVariableName(String name) {
        // The attribute key string is "variableName", so it reads back under that name in XML.
        this.setAttribute(VARIABLE_NAME, name);
    }

    /**
     * Gets the name of the variable who's dimension
     * is being added
     * @return String of the variable name
     */
    public String getVariableName() {
        // Returns null when the attribute was never set.
        return this.getAttributeAsString(VARIABLE_NAME);
    }

}
