package com.qualara.vis.util;

/**
 * Encapsulates access to environment variables. This allows callers to override what becomes the default
 * environment.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Inc. " +
		"2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP " +
		"Schedule Contract with Example Vendor Inc.\r\n\r\n")
public interface LocalEnvironment {
	/**
	 * Returns the value of the specified environment variable. An environment variable is a system-dependent external
	 * named value.
	 * @param name the name of the environment variable
	 * @return the string value of the variable, or null if the variable is not defined in the system environment
	 */
	String getenv(String name);
}
