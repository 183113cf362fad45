package com.qualara.vis.specification.action;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.util.Copyright;

/**
 * This action specification is used to represent setting the 
 * aesthetic (such as color, shape, size, etc.) on a specific
 * element.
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
public class SetAestheticActionSpecification extends GraphContextualActionSpecification {

	/**
	 * The variable whos aesthetic is to be set.
	 */
	private static final String VARIABLE_KEY = "variable";
	
	/**
	 * The aesthetic type to be set.
	 */
	private static final String AESTHETIC_KEY = "aesthetic";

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
	public SetAestheticActionSpecification() {
		// The description and definition location are not stored.
		super("Used to set an aesthetic on an element.",
				"http://www.vendor.example/visualization/specification/" +
				"deployment.html#setVariableAesthetic");
	}

	/********************** Functional Methods **********************/

	/**
	 * Sets the variable whos aesthetic is to be set
	 * @param v the variable name 
	 */
	public void setVariable(String v) {
		// The variable is kept under the key "variable", unlike the "variableName" key used
		// elsewhere.
		this.setAttribute(VARIABLE_KEY, v);
	}

	/**
	 * Sets the aesthetic type
	 * @param t the aesthetic type
	 */
	public void setAestheic(AestheticType t) {
		// Keep this setter's spelling; callers bind to it by name, and it pairs with getAesthetic.
		this.setAttribute(AESTHETIC_KEY, t);
	}

	/**
	 * Sets the element aesthetic type
	 * @param t the element type
	 * @param index the element index, 1-based
	 */
	public void setElement(ElementType t, int index) throws BadParameterException {
		// Checked before any write, so an invalid call leaves both attributes as they were.
		if (index < 1)
			throw new BadParameterException("index below 1 is not allowed. index", String.valueOf(index));
		// Index and type are always written together on success.
		this.setAttribute(ELEMENT_INDEX_KEY, index);
		this.setAttribute(ELEMENT_TYPE_KEY, t);
	}

	/**
	 * Gets the index of the element
	 * @return the index, 1-based
	 */
	public Integer getElementIndex() {
		// Returns null if setElement was never called.
		return this.getAttributeAsInt(ELEMENT_INDEX_KEY);
	}

	/**
	 * Gets the variable whose aesthetic is to be set.
	 * @return the name of the variable
	 */
	public String getVariable() {
		// Returns null when unset.
		return this.getAttributeAsString(VARIABLE_KEY);
	}

	/**
	 * Returns null when no aesthetic was set.
	 */
	public AestheticType getAesthetic() {
		return this.getAttributeAsEnumerated(AESTHETIC_KEY, AestheticType.class);
	}

	/**
	 * Gets the element type
	 * @return the type
	 */
	public ElementType getElement() {
		// Returns null if setElement was never called.
		return this.getAttributeAsEnumerated(ELEMENT_TYPE_KEY, ElementType.class);
	}
}
