/*
 * Looks up localized strings and loads icon images for the sort panel. Both take their data from
 * the same resource package on the classpath. getString returns null instead of failing when the
 * bundle or key cannot be read.
 */
package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.awt.Toolkit;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Internationalization and Resource class
 * for the Sort swing interaction.
 */
@Copyright(
	"\r\n\r\n"
	+ "Licensed Materials - Property of Example Corp\r\n\r\n"
	+ "Example Products: Visualization Platform\r\n\r\n"
	+ "(C) Copyright Example Corp. 2003, 2011\r\n\r\n"
	+ "US Government Users Restricted Rights - Use, duplication or\r\n"
	+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class SortInternationalization {
    public static final String SORT_TOOLTIP = "sortToolTip";
	
	public static String getString(final String key) {
		try {
			// The bundle is fetched again on every call, using the default locale.
			return ResourceBundle.getBundle("com.qualara.vis.implementation.resource.SortMessages").getString(key);
		} catch (Throwable e) {
		    	// Any failure lands here, whether the bundle is absent or the key is missing, and
		    	// both are logged as an unavailable bundle.
		    	Log.warning(
				"The resource bundle " +
				"com.qualara.vis.implementation.resource.SortMessages was not available.");
		}
		return null;
	}
	
	/**
	 * The file name is resolved against the fixed resource folder, so "ascending.png" becomes that
	 * folder's path plus "/ascending.png".
	 */
	public static ImageIcon getImage(final String fileName)	{
		URL imgURL = SortInternationalization.class.getResource("/com/qualara/vis/implementation/resource/" + fileName);
		return new ImageIcon(Toolkit.getDefaultToolkit().getImage(imgURL));
	}   
}
