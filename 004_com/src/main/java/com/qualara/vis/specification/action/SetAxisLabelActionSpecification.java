package com.qualara.vis.specification.action;

import com.qualara.vis.util.Copyright;

/**
 * Used to signify that a label should be set
 * on an axis of the visualization
 * 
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
public class SetAxisLabelActionSpecification extends GraphContextualActionSpecification {

    /**
     * The string for the label on an axis
     */
    private static final String LABEL = "label";
    /**
     * The axis which should show the label, i.e. which
     * the label applies to.
     */
    private static final String AXIS = "axisNumber";
    
    
    /**
     * Constructor.
     */
    public SetAxisLabelActionSpecification() {
        // The strings are passed up and not stored.
        super("Used to set a label on an axis",
              "http://www.vendor.example/visualization/" +
              "specification/deployment.html#setAxisLabelAction");
    }
    
    /**
     * Constructor
     * @param label the label string
     * @param axis the axis
     */
    public SetAxisLabelActionSpecification(String label, String axis) {
        // Runs the no-argument constructor first so the superclass is ready before the attributes
        // are set.
        this();
        this.setLabel(label);
        // The axis is stored under the key "axisNumber" but kept as a string.
        this.setAxis(axis);
    }
    
    /********************** Functional Methods **********************/
    
    /**
     * Sets the label on an axis label
     * @param label the label string
     */
    public void setLabel(String label) {
        // Null is stored as given.
        this.setAttribute(LABEL, label);
    }
    
    /**
     * Gets the string for the label of an axis label
     * @return the label string
     */
    public String getLabel() {
        // Returns null when unset.
        return this.getAttributeAsString(LABEL);
    }
    
    /**
     * Sets the string for the axis which
     * this label applies to.
     * @param axis String of the axis.
     */
    public void setAxis(String axis) {
        // No check that the string is numeric, despite the key name.
        this.setAttribute(AXIS, axis);
    }
    
    /**
     * Gets the axis that this label applies to.
     * @return String representing the axis that this 
     *         applies to.
     */
    public String getAxis() {
        // Returns null when unset.
        return this.getAttributeAsString(AXIS);
    }
    
    /**
     * No dimension is stored for an axis label.
     * @return always null
     */
    public String getDimension() {
        // Always null; no dimension attribute is ever written by this class.
        return null;
    }
    
}
