package com.qualara.vis.modelviewer.view.warning;

import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Properly internationalized messages for errors and warnings should be placed
 * in this class.
 * 
 */
public class ViewWarningInternationalization {
	/**
	 * Bundle key used as the fallback message when a warning code has no mapping; the spelling
	 * must match the key in the properties file.
	 */
	public static final String UNKOWN_ERROR = "UnknowError";

	private static final String LOCAL_BUNDLE = "com.qualara.vis.modelviewer.view.warning.resource.ModelViewerWarningMessageBundle"; //$NON-NLS-1$
	public static ResourceBundle bundle;

	static {
		ResourceBundle localBundle;
		try {
			localBundle = ResourceBundle.getBundle(LOCAL_BUNDLE);
			
		} catch (Throwable e) {
			Log.warning("The resrouce bundle " + LOCAL_BUNDLE //$NON-NLS-1$
					+ " was not available."); //$NON-NLS-1$
			// A missing bundle leaves the static field null, so later default-locale lookups throw
			// NullPointerException instead of failing class loading.
			localBundle = null;

		}
		bundle = localBundle;
	}

	/**
	 * returns the message from the default bundle.
	 * 
	 * @param key
	 *            properties file key
	 */
	public static String getString(String key) {
		// Throws MissingResourceException for an unknown key; the bundle is null if loading
		// failed.
		return bundle.getString(key);
	}

	/**
	 * get the string from the properties file using key and format it with the
	 * given arguments.
	 * 
	 * @param key
	 *            properties file key
	 * @param args
	 *            the arguments of the message to be formatted.
	 * @param locale
	 *            the locale of the bundle to use
	 */
	public static String getLocalizedMessage(String key, Object[] args,
			Locale locale) {
		// Loads a fresh bundle for the given locale on each call, so a null locale fails here
		// rather than using the default bundle.
		ResourceBundle bundle = ResourceBundle.getBundle(LOCAL_BUNDLE, locale);
		// Apostrophes in the pattern are quote characters to MessageFormat, so a literal
		// apostrophe must be written as two.
		MessageFormat f = new MessageFormat(bundle.getString(key));
		String error = f.format(args);

		return error;
	}

	/**
	 * get the string from the properties file using key.
	 * 
	 * @param key
	 *            properties file key
	 * @param locale
	 *            the locale of the bundle to use, or null for the default bundle
	 */
	public static String getLocalizedMessage(String key, Locale locale) {
		ResourceBundle bundle = getLocalizedBundle(locale);
		return bundle.getString(key);
	}

	/**
	 * Will return the bundle to get the messages.
	 */
	private static ResourceBundle getLocalizedBundle(Locale locale) {
		ResourceBundle bundle;
		// Null locale reuses the bundle loaded at class initialization, which is itself null if
		// that load failed.
		if (null == locale) {
			// A null locale specifies to use the default bundle for the
			// current platform.
			bundle = ViewWarningInternationalization.bundle;
		} else {
			// We have a locale. Please return the string bundle for the
			// supplied locale.
			bundle = ResourceBundle.getBundle(LOCAL_BUNDLE, locale);
		}
		return bundle;
	}
}
