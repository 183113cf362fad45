package com.qualara.vis.specification.style;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Specifies the methods to use for the gradient.
 * <ul>
 * 	<li>linear</li>
 * 	<li>radial</li>
 * </ul>
 *
 */
public class GradientMethodType extends EnumeratedType {

	/**
	 * Linear method gradient.
	 */
	public static final GradientMethodType LINEAR = new GradientMethodType("linear");
	
	/**
	 * Radial method gradient.
	 */
	public static final GradientMethodType RADIAL = new GradientMethodType("radial");
	
	/*
	 * Private constructor that needs to be called for each enumerated choice.
	 */
	private GradientMethodType(String name) {
		// Registration of each name happens in the EnumeratedType constructor, so each constant
		// must be created once.
		super(name);
	}
	
	/**
	 * Returns the GradientMethodType of the string specified.
	 * 
	 * @param method - the method string to look up
	 * @return the GradientMethodType of the string
	 */
	public static GradientMethodType get(String method){
		// A name matching neither "linear" nor "radial" gets whatever EnumeratedType.get returns
		// for unknown names.
		return EnumeratedType.get(method, GradientMethodType.class);
	}
	
	/**
	 * Checks to see if the name specified exists in this class.
	 * 
	 * @param name - the name to look for
	 * @return the true or false of if the name is in this class.
	 */
	public static boolean contains(String name) {
        // Returns true only for names registered by this class, such as "linear" or "radial".
        return EnumeratedType.contains(GradientMethodType.class, name);
    }
}
