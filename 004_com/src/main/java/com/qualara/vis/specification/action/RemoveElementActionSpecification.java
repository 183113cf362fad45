package com.qualara.vis.specification.action;

import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.util.Copyright;

/**
 * Used to signify that an element should be removed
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
public class RemoveElementActionSpecification extends GraphContextualActionSpecification {
    
	/**
	 * The element type to be removed.
	 */
	private static final String ELEMENT_TYPE = "element";

	/**
	 * The index of the element to be removed.
	 */
	private static final String INDEX = "elementIndex";

	/**
	 * A boolean flag indicating if the default element should be created.
	 */
	private static final String CREATE_DEFAULT = "createDefault";
    
	/**
	 * Constructor
	 */
    public RemoveElementActionSpecification() {
        // The strings are passed up and not kept.
        super("Used to signify that an element should be removed" + 
            " from the visualization",
            "http://www.vendor.example/visualization/specification/" +
            "deployment.html#removeElement");
    }

    /********************** Functional Methods **********************/

	public void setIndex(Integer index) {
		// Unlike the aesthetic actions, this index is not checked against 1, and null is allowed.
		this.setAttribute(INDEX, index);
	}
	
	/**
	 * Returns null when no index was set.
	 */
	public Integer getIndex() {
		// Stored under the key "elementIndex", not "index" as in the aesthetic actions.
		return this.getAttributeAsInt(INDEX);
	}
	
    /**
     * Sets the element type to be removed
     * @param t the element type
     */
    public void setElement(ElementType t) {
        // Stored under the key "element".
        this.setAttribute(ELEMENT_TYPE, t);
    }

    /**
     * Gets the element type to be removed
     * @return the type
     */
    public ElementType getElement() {
        // Returns null when unset.
        return this.getAttributeAsEnumerated(ELEMENT_TYPE, ElementType.class);
    }

    /**
     * Gets whether or not a default element should be
     * created if the element being removed is the last one.
     * @return true if the default should be created if no other element
     *         is present, false if no new element should be added.
     */
    public Boolean getCreateDefault() {
        // Returns null when the flag was never set, so callers must handle three states.
        return this.getAttributeAsBoolean(CREATE_DEFAULT);
    }

    /**
     * Sets whether or not a default element should be
     * created if the element being removed is the last one.
     * @param createDefault true if the default should be created if no other element
     *         is present, false if no new element should be added.
     */
    public void setCreateDefault(Boolean createDefault) {
        // Null is stored as given.
        this.setAttribute(CREATE_DEFAULT, createDefault);
    }
}
