/*
 * Keeps two references, an element and a variable within it, as named attributes of a
 * specification. The no-argument constructor registers both attribute names with the base class
 * and then removes the id attribute. The two-argument constructor runs it first and then fills
 * both references. Setters store each object under its key, and getters read it back and cast it
 * to the expected type.
 */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Arrays;

/**
 * References both an ElementSpecification and a VariableSpecification
 * within that element.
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
public class ElementVariableReferenceSpecification extends AbstractSpecification {

	private static final String ELEMENT_REF = "element";
	private static final String VARIABLE_REF = "ref";
	/**
	 * The setters and getters use these same keys, which are passed to the base constructor as a
	 * list.
	 */
	private final static String[] REFS = {ELEMENT_REF, VARIABLE_REF};

	/**
	 * Creates an ElementVariableReferenceSpecification without any references.
	 */
	public ElementVariableReferenceSpecification() {
		super(Arrays.asList(REFS));
		// This runs after super, so it also removes any id attribute the base constructor set up.
		this.removeAttribute("id");
	}


	public ElementVariableReferenceSpecification(ElementSpecification element, VariableSpecification variable) {
		this();
		setElement(element);
		setVariable(variable);
	}


	/**
	 * Sets the referenced ElementSpecification.
	 */
	public void setElement(ElementSpecification element) {
		setAttribute(ELEMENT_REF, element);
	}

	/**
	 * Get the referenced ElementSpecification.
	 */
	public ElementSpecification getElement() {
		// A value stored through setElement passes this cast; any other specification type under
		// this key would throw ClassCastException.
		return (ElementSpecification)getAttributeAsSpecification(ELEMENT_REF);
	}

	/**
	 * Sets the referenced VariableSpecification.
	 */
	public void setVariable(VariableSpecification variable) {
		setAttribute(VARIABLE_REF, variable);
	}

	/**
	 * Get the referenced VariableSpecification.
	 */
	public VariableSpecification getVariable() {
		return (VariableSpecification)getAttributeAsSpecification(VARIABLE_REF);
	}
}
