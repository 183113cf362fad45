package com.qualara.vis.specification.axis;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Instances are fixed to the constants below; the private constructor keeps the set closed.
 */
public class AxisTransformType extends EnumeratedType {
	public static final AxisTransformType LINEAR = new AxisTransformType("linear");
	public static final AxisTransformType PERCENT = new AxisTransformType("percent");
	
	private AxisTransformType(String name) {
		super(name);
	}
	
	/**
	 * Check whether an the passed in string is one of the valid
	 * enums for this class.
	 * 
	 * @param name the string to be tested.
	 * @return is the string one of the valid enums for this class.
	 */
	public static boolean contains(String name) {
		// Matches against the names "linear" and "percent" given to the constructors.
		return contains(AxisTransformType.class, name);
	}

}
