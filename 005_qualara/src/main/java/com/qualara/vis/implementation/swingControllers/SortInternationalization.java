package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.util.Log;

import java.net.URL;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/** Wrapper class for message resources needed for the sort controller.*/
public class SortInternationalization {
	
	/** Message resource tag for the sort tooltip */
	public static final String SORT_TOOLTIP = "sortToolTip";
	/** Message resource bundle */
	public final static ResourceBundle UiBundle;
	static {
		ResourceBundle mb = null;
		try {
			// Any failure to load leaves UiBundle null, and getString then throws a
			// NullPointerException.
			mb = ResourceBundle.getBundle("com.qualara.vis.implementation.resource.SortMessages");
		} catch (Throwable t) {
			Log.warning("The resource bundle com.qualara.vis.implementation.resource.SortMessages was not available.");
		}
		UiBundle = mb;
	}
	
	public static String getString(String key) {
		return UiBundle.getString(key);
	}
	
	/**
	 * Creates an image icon from the resource directory.
	 * @param filename image file name and extension.
	 * @return an icon if successful, null if not.
	 */
	public static ImageIcon getImage(String filename) {
		ImageIcon icon = null;
		try {
			URL url = SortInternationalization.class.getResource("/com/qualara/vis/implementation/resource/" + filename);
			// A missing file gives a null URL, and ImageIO.read then throws; the caught exception
			// makes this method return null.
			icon = new ImageIcon(ImageIO.read(url));
		} catch (Exception e) {
			// nothing to do here.
		}
		
		return icon;
	}

}
