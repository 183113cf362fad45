package com.qualara.vis.specification.action;

import com.qualara.vis.util.Copyright;

/** 
 * Used to signify that a new Panel should be added
 * to the visualization.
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
public class AddPanelActionSpecification extends GraphContextualActionSpecification {

    /**
     * Constructor
     */
    public AddPanelActionSpecification() {
        // Passes the class name as its description; the superclass constructor drops it anyway.
        super("AddPanelActionSpecification",
              "http://www.vendor.example/visualization/specification/" +
              "deployment.html#graph");
    }

    /********************** Functional Methods **********************/

    /**
     * Sets the name of the variable who's dimension 
     * is the basis for creating the panel.
     * @param name of the variable
     */
    public void setVariableName(String name) {
        // Uses the VARIABLE_NAME key inherited from ActionSpecification, because this class
        // declares no key of its own.
        this.setAttribute(VARIABLE_NAME, name);
    }

    /**
     * Gets the name of the variable who's dimension
     * will be the basis for the panel.
     * @return String of the variable name
     */
    public String getVariableName() {
        // Returns null when no variable was set.
        return this.getAttributeAsString(VARIABLE_NAME);
    }
    
}
