package com.qualara.vis.graphboard.menu.help;

import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Simple utility class for working with the help UI bundle.
 * This bundle resolves UI strings (as opposed to data bundles, which resolve data strings).
 * 
 */
public class HelpUiBundle {

	/**
	 * The {@link ResourceBundle} that handles localization concerns for this class,
	 * or null if it could not be loaded
	 */
	@SuppressWarnings("nls")
	public static final ResourceBundle UiBundle;

	// Keys for strings
	
	/**
	 * The key to get the title of the about dialog
	 */
	public static final String ABOUT_TITLE = "aboutTitle";
	/**
	 * The key to get the Copyright string in the about dialog
	 */
	public static final String ABOUT_COPYRIGHT = "aboutCopyRight";
	/**
	 * The key to get the Visit string in the about dialog
	 */
	public static final String ABOUT_VISIT = "aboutVisit";
	/**
	 * The key to get the home page string in the about dialog
	 */
	public static final String ABOUT_HOMEPAGE = "aboutHomePage";
	/**
	 * The key to get the text for the developer central link 
	 * in the about dialog
	 */
	public static final String ABOUT_DEV_CENTRAL = "aboutDevCentral";
	/**
	 * The key to get the about dialog version text string
	 */
	public static final String ABOUT_VERSION = "aboutVersion";
	/**
	 * The key to get the about dialog details button label
	 */
	public static final String ABOUT_DETAILS = "aboutDetails";
	
	private static final String LOCAL_UI_BUNDLE
			= "com.qualara.vis.graphboard.menu.help.resource.HelpUiBundle";//$NON-NLS-1$

	static {
		ResourceBundle bundle;
		try {
			bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
		} catch(Throwable e) {
			Log.warning("The resource bundle " + LOCAL_UI_BUNDLE + " was not available."); //$NON-NLS-1$ //$NON-NLS-2$
			bundle = null;
		}
		// Assigned once so the static final field is set on every path through the block.
		UiBundle = bundle;
	}

	
	/****************
	 * Convenience Methods
	 ****************/
	
	/**
	 * Returns a UI message based on a key and a list
	 * of message arguments. Messages returned by this method
	 * are intended to be displayed in the UI. 
	 * 
	 * @param aKey 	the key for the desired UI message
	 * @param aArguments the arguments that the message is to contain
	 * @return 	the formatted message string
	 */
	public static String getLocalizedMessage(
			final String aKey, final Object[] aArguments) {
		// Throws NullPointerException if the bundle failed to load, and MissingResourceException
		// for an unknown key.
		MessageFormat mf = new MessageFormat(UiBundle.getString(aKey));
		return mf.format(aArguments);
	}
	/**
	 * Returns the value of the UI message associated with aKey.
	 * Put in a simple method instead of using UiBundle.getString()
	 * everywhere.
	 * 
	 * @param aKey 	the key for the desired UI message
	 * @return 		the String value associated with aKey
	 */
	public static String getString(final String aKey) {
		// Same failure modes as getLocalizedMessage when the bundle or key is missing.
		return UiBundle.getString(aKey);
	}

}
