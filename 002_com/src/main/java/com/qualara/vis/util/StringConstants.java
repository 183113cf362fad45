package com.qualara.vis.util;

/**
 * String constants shared by the visualization classes.
 */
public final class StringConstants {

	/**
	 * The copyright statement carried by the {@link Copyright} annotation.
	 */
	public static final String COPYRIGHT = "\r\n\r\n" +
		"Licensed Materials - Property of Example Corp.\r\n" + 
		"\r\n" + 
		"Example Products: Visualization Platform\r\n" + 
		"\r\n" + 
		"(C) Copyright Example Corp. 2003, 2011\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
		"\r\n";

	/**
	 * Never instantiated; the class only holds constants.
	 */
	private StringConstants() {
	}
}
