package com.qualara.vis.specification.axis;

import com.qualara.vis.specification.AbstractSpecification;

/**
 * Specification to hold a parameter and value pair that is used for transforming
 * an axis.
 * 
 * For example: specification to hold "min" = "10".
 *
 */
public class AxisTransformParameterSpecification extends AbstractSpecification {

	/**
	 * Name and value are held as separate string attributes, for example "min" and "10".
	 */
	private static final String PARAMETER_NAME = "parameterName";
	private static final String PARAMETER_VALUE = "parameterValue";
	
	public AxisTransformParameterSpecification() {
	}
		
	/**
	 * Construct a new axis transform parameter with the given name
	 * and value.
	 * 
	 * @param parameterName the parameter name.
	 * @param value the parameter value.
	 */
	public AxisTransformParameterSpecification(String parameterName, String value) {
		// Either argument may be left as given; no check on name or value happens here.
		setParameterName(parameterName);
		setValue(value);
	}

	/**
	 * Set the parameter name in the document
	 * 
	 * @param parameterName the parameterName to record in the document.
	 */
	public void setParameterName(String parameterName) {
		setAttribute(PARAMETER_NAME, parameterName);
	}
	
	/**
	 * Get the parameterName of the document
	 * 
	 * @return the parameterName in the document.
	 */
	public String getParameterName() {
		return getAttributeAsString(PARAMETER_NAME);
	}

	/**
	 * Set the parameter value in the document
	 * 
	 * @param value the parameter value to record in the document.
	 */
	public void setValue(String value) {
		setAttribute(PARAMETER_VALUE, value);
	}
	
	/**
	 * Get the parameter value of the document
	 * 
	 * @return the value in the document.
	 */
	public String getValue() {
		return getAttributeAsString(PARAMETER_VALUE);
	}
}
