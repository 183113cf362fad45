package com.qualara.vis.graphboard.util;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;

import java.awt.Image;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.UIManager;

/**
 * Provides utility methods to Graphboard classes.
 */
public class GraphboardTool {
	public static final String GRAPHBOARD_NAME = "graphboard-name";
	private static final String DEFAULT_PACKAGE_NAME = "/com/qualara/vis/graphboard/resource/";

	/**
	 * Returns an image from the Graphboard resources.
	 * <p>
	 * The method assumes the resource is in the Graphboard resource package,
	 * i.e. "com.qualara.vis.graphboard.resource".
	 * 
	 * @param imgName
	 *            Resource image name.
	 * @return Image from Graphboard resources.
	 */
	public static Image makeImage(String imgName) {
		return makeImage(DEFAULT_PACKAGE_NAME, imgName, 16);
	}

	/**
	 * Returns an image from the Graphboard resources, scaled to a specific
	 * size.
	 * <p>
	 * The method assumes the resource is in the Graphboard resource package,
	 * i.e. "com.qualara.vis.graphboard.resource".
	 * 
	 * @param imgName
	 *            Resource image name.
	 * @param imgw
	 *            Image width and height.
	 * @return Image from Graphboard resources, scaled to specific size.
	 */
	public static Image makeImage(String imgName, int imgw) {
		return makeImage(DEFAULT_PACKAGE_NAME, imgName, imgw);
	}

	/**
	 * Returns an image from the Graphboard resources.
	 * 
	 * @param packageName
	 *            Resource package name.
	 * @param imgName
	 *            Resource image name.
	 * @return Image from Graphboard resources.
	 */
	public static Image makeImage(String packageName, String imgName) {
		return makeImage(packageName, imgName, 16);
	}

	/**
	 * Returns an image from the Graphboard resources, scaled to a specific
	 * size.
	 * 
	 * @param packageName
	 *            Resource package name.
	 * @param imgName
	 *            Resource image name.
	 * @param imgw
	 *            Image width and height.
	 * @return Image from Graphboard resources, or null if it is not found.
	 */
	public static Image makeImage(String packageName, String imgName, int imgw) {
		// packageName must end with "/" and start with "/" for an absolute lookup relative to the
		// Graphboard class.
		String imgUrl = packageName + imgName;
		Image img = null;
		URL scriptURL = Graphboard.class.getResource(imgUrl);
		if (scriptURL != null) {            
			Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
			Image py = defaultToolkit.getImage(scriptURL);
			// Scales to a square of imgw by imgw pixels, so non-square images are stretched.
			img = py.getScaledInstance(imgw, imgw, Image.SCALE_DEFAULT);
		}
		return img;
	}

	/**
	 * Returns the Graphboard ID saved in the preferences.
	 * 
	 * @return Graphboard ID.
	 */
	public static String getGraphboardID() {
		String gbID = GraphboardPreferences.getString(GRAPHBOARD_NAME, null);
		// An empty stored name is treated the same as no name.
		if (gbID == null || gbID.length() == 0) {
			return null;
		}
		return gbID;
	}

	/**
	 * Checks whether preferences need configuration.
	 * 
	 * @param gb
	 *            Graphboard object.
	 * @return True, if preferences need configuration; false, otherwise.
	 */
	public static boolean needConfig(Graphboard gb) {
		if (gb == null || gb.getName() == null) {
			return false;
		}
		// Compared case-insensitively; with no stored ID, the result is always false.
		return gb.getName().equalsIgnoreCase(getGraphboardID());
	}

	/**
	 * Replaces Java internationalization.
	 */
	public static void replaceJavaInternationalization() {
		// UIManager.put changes the labels for option panes created after this call only.
		UIManager
				.put(
						"OptionPane.okButtonText",
						GraphboardInternationalization
								.getLocalizedMessage("ok"));
		UIManager
				.put(
						"OptionPane.cancelButtonText",
						GraphboardInternationalization
								.getLocalizedMessage("cancel"));
		UIManager
				.put(
						"OptionPane.yesButtonText",
						GraphboardInternationalization
								.getLocalizedMessage("yes"));
		UIManager
				.put(
						"OptionPane.noButtonText",
						GraphboardInternationalization
								.getLocalizedMessage("no"));
	}

	/**
	 * Opens the URL in the platform browser; any failure is swallowed silently.
	 */
	public static void browse(String url) {
		try 
		{   
			String operatingSystemName = System.getProperty("os.name").toLowerCase();
			if(operatingSystemName.contains("windows"))
			{
				String cmd="rundll32 url.dll,FileProtocolHandler " + url;
				Runtime.getRuntime().exec(cmd);
			}
			else if(operatingSystemName.contains("mac"))
			{
				Class fileMgr = Class.forName("com.apple.eio.FileManager");
				Method openURL = fileMgr.getDeclaredMethod("openURL",
						new Class[] {String.class});
				openURL.invoke(null, new Object[] {url});
			}
			else //assume Unix/Linux
			{
				String[] browsers =
				{
						"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
				String browser = null;
				// Stops at the first browser that "which" finds, in list order.
				for (int count = 0; count < browsers.length && browser == null; count++)
					if (Runtime.getRuntime().exec(
							new String[] {"which", browsers[count]}).waitFor() == 0) browser = browsers[count];
				if (browser == null) throw new Exception("Could not find web browser");
				else Runtime.getRuntime().exec(new String[] {browser, url});
			}
		}
		catch (Exception e)
		{
		}
	}
}
