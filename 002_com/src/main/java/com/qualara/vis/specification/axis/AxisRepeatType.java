package com.qualara.vis.specification.axis;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Instances are fixed to the constants below; the private constructor keeps the set of values
 * closed.
 */
public class AxisRepeatType extends EnumeratedType {
	public static final AxisRepeatType NEVER = new AxisRepeatType("never");
	public static final AxisRepeatType ALWAYS = new AxisRepeatType("always");
	
	private AxisRepeatType(String name) {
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
		// Matches against the names passed to the constructors, "never" and "always".
		return contains(AxisRepeatType.class, name);
	}

}
