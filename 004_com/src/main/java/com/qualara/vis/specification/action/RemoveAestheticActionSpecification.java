package com.qualara.vis.specification.action;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.util.Copyright;

/**
 * Used to signify that an aesthetic should be 
 * removed from an element.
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
public class RemoveAestheticActionSpecification extends GraphContextualActionSpecification {
    
	/**
	 * The aesthetic type to be removed.
	 */
	private static final String AESTHETIC_TYPE_KEY = "aesthetic";

	/**
	 * The key for the element type.
	 */
	private static final String ELEMENT_TYPE_KEY = "element";

	/**
	 * The index (1-based) of the element.
	 */
	private static final String ELEMENT_INDEX_KEY = "index";

	/**
	 * Constructor
	 */
    public RemoveAestheticActionSpecification() {
        // The strings are passed up and not stored.
        super("Used to remove an aesthetic on an element.",
            "http://www.vendor.example/visualization/specification/" +
            "deployment.html#removeVariableAesthetic");
    }

    /********************** Functional Methods **********************/
    
	/**
	 * Sets the aesthetic type
	 * @param t the aesthetic type
	 */
	public void setAesthetic(AestheticType t) {
		// No null check; the value is stored as given.
		this.setAttribute(AESTHETIC_TYPE_KEY, t);
	}

	/**
	 * Sets the element aesthetic type
	 * @param t the element type
	 * @param index the element index, must be 1-based
	 */
	public void setElement(ElementType t, int index) throws BadParameterException {
		// Rejected before any attribute is written, so a bad index leaves the element type
		// unchanged too.
		if (index < 1)
			throw new BadParameterException("index below 1 is not allowed. index", String.valueOf(index));
		// Writes the index before the type; both are set together only when the index is valid.
		this.setAttribute(ELEMENT_INDEX_KEY, index);
		this.setAttribute(ELEMENT_TYPE_KEY, t);
	}

	/**
	 * Gets the index of the element
	 * @return the index, 1-based
	 */
	public Integer getElementIndex() {
		// Returns null when setElement was never called.
		return this.getAttributeAsInt(ELEMENT_INDEX_KEY);
	}

	/**
	 * Returns null when no aesthetic was set.
	 */
	public AestheticType getAesthetic() {
		return this.getAttributeAsEnumerated(AESTHETIC_TYPE_KEY, AestheticType.class);
	}

	/**
	 * Gets the element type
	 * @return the type
	 */
	public ElementType getElement() {
		// Returns null when setElement was never called.
		return this.getAttributeAsEnumerated(ELEMENT_TYPE_KEY, ElementType.class);
	}
}
