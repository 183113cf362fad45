package com.qualara.vis.imagetester.tests;

import java.io.File;

/**
 * Utility class for routines that deal with naming.
 */
public class Names
{
	public static String getFileBaseName(File f, String ext) {
		String name = f.getName();
		// ext is given without its dot: "a.png" with "png" gives "a".
		ext = "." + ext;
		return name.substring(0, name.length() - ext.length());
	}
}
