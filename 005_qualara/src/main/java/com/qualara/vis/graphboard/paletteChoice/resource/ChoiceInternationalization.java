/*
 * Loads the choice-window UI resource bundle once, at class initialisation, and exposes it with
 * the key names used to look up its strings.
 */
package com.qualara.vis.graphboard.paletteChoice.resource;

import com.qualara.vis.util.Log;

import java.util.ResourceBundle;

public class ChoiceInternationalization {
	public final static String TOOLTIP = "tooltip";
	public final static String PATTERN_TOOLTIP = "pattern-tooltip";
	public static final String PAINT_REPLACE = "paintReplace";
	public final static ResourceBundle UiBundle;
	private final static String LOCAL_UI_BUNDLE = "com.qualara.vis.graphboard.paletteChoice.resource.ChoiceUiBundle";

	static {
		// To make the resources easily accessible, we load the entire
		// Resource Bundle at once.

		ResourceBundle bundle = null;
		try {
			bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
		} catch (Throwable t) {
			Log.warning("The resource bundle " + LOCAL_UI_BUNDLE + " was not available.");
		}

		UiBundle = bundle;
	}
}
