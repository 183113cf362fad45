package com.qualara.vis.deployment.template;

import com.qualara.vis.util.Copyright;

/**
 * Variable Definition
 */
@Copyright("Copyright Example Vendor")
public class GplTemplateVariableDefinition {
	/**
	 * Name as it appears in name() calls of the evaluated GPL.
	 */
	private final String name;
	/**
	 * True removes the Unit parameter on col(); false sets unit.category.
	 */
	private final boolean continuous;

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param continuous
	 */
	public GplTemplateVariableDefinition(final String name, final boolean continuous) {
		this.name = name;
		this.continuous = continuous;
	}

	/**
	 * Return the name of the variable.
	 * 
	 * @return name of the variable.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Return if the variable is continuous or not.
	 * 
	 * @return If the variable is continuous or not.
	 */
	public boolean isContinuous() {
		return continuous;
	}

	/**
	 * Returns a string representation of the object.
	 * 
	 * @return A string representation of the object.
	 */
	@Override
	public String toString() {
		// Returns only the name, so it reads the same as a plain string token value.
		return name;
	}
}
