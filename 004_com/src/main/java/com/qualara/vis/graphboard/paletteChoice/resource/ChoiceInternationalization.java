package com.qualara.vis.graphboard.paletteChoice.resource;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Helper class for pulling resource bundles for this package.
 * 
 *
 */
public class ChoiceInternationalization {

	public static final String TOOLTIP = "tooltip";
	public static final String PATTERN_TOOLTIP = "pattern-tooltip";
	
	// actions
	public static final String PAINT_REPLACE = "paintReplace";

	/*
	 * the class to look for the resource bundle
	 */
	private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.graphboard.paletteChoice.resource.ChoiceUiBundle";

	/**
	 * Returns a formatted internationalized string for a particular resource bundle resource key,
	 * taken from the local resource bundle of this package.
	 * 
	 * The resource will be formatted with substitution parameter
	 * values. The parameter values will be provided in an Object[] in the
	 * correct order.
	 * 
	 * @param key
	 *            the resource key for the internationalization description
	 * @param parms
	 *            the object array holding the ordered substitution strings
	 * @return the formatted string
	 */
	public static String getLocalizedMessage(String key, Object[] parms) {
		// The bundle is looked up on every call; ResourceBundle caches bundles internally.
		ResourceBundle bundle = ResourceBundle.getBundle(ChoiceInternationalization.LOCAL_UI_BUNDLE);
		// MessageFormat treats single quotes in the bundle text as escapes, so a literal
		// apostrophe has to be written twice.
		MessageFormat fmt = new MessageFormat(bundle.getString(key));
		
		// Placeholders {0}, {1} and so on are filled from parms by position.
		return fmt.format(parms);
	}

	/**
	 * Returns an internationalized message for a particular resource bundle
	 * resource key, taken from the local resource bundle of this package.
	 * 
	 * @param key
	 *            the resource key for the internationalization description
	 * @return the string
	 */
	public static String getLocalizedMessage(String key) {
		// bundle ResourceBundle has a "default" Locale system, so we don't need to check for a null bundle, which will never
		// be returned.
		return ResourceBundle.getBundle(ChoiceInternationalization.LOCAL_UI_BUNDLE).getString(key);
	}
}
