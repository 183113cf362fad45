package com.qualara.vis.specification.action;

import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.util.Copyright;

/**
 * Used to signify that an element should be added
 * to the visualization.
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
public class AddElementActionSpecification extends GraphContextualActionSpecification {

    /** The key for the element type to be added. */
    private static final String ELEMENT_TYPE_KEY = "element";

    /**
     * Used to indicate if the element should have a specified location 
     * (this must be a valid location)
     */
    private static final String ELEMENT_POSITION_KEY = "elementPosition";

    /**
     * Constructor
     */
    public AddElementActionSpecification() {
        // Both strings are passed up and discarded by the superclass constructor.
        super("Used to signify that an element should be added to the" + 
              " visualization",
              "http://www.vendor.example/visualization/specification/" +
              "deployment.html#addElement");
    }

    /********************** Functional Methods **********************/

    /**
     * Sets the element type to be added
     * @param t the element type
     */
    public void setElement(ElementType t) {
        // Stores the enumerated value; a null type is passed through unchecked.
        this.setAttribute(ELEMENT_TYPE_KEY, t);
    }

    /**
     * Gets the element type to be added
     * @return the type
     */
    public ElementType getElement() {
        // Reads the value back as an ElementType; returns null when it is unset.
        return this.getAttributeAsEnumerated(ELEMENT_TYPE_KEY,
                                             ElementType.class);
    }

    /**
     * Sets the element position specification
     * @param positionSpec the position spec
     */
    public void setElementPosition(String positionSpec) {
        // No check is made that the position string is valid; any string is stored as given.
        this.setAttribute(ELEMENT_POSITION_KEY, positionSpec);
    }

    /**
     * Gets the element position. Can be null, in which case 
     * the element is not necessarily at a specified position
     * @return the the position spec
     */
    public String getElementPosition() {
        // Null means no position was set.
        return this.getAttributeAsString(ELEMENT_POSITION_KEY);
    }
}
