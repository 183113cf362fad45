package com.qualara.vis.template;

import com.qualara.vis.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Holds one shared bundle for the last locale requested, so lookups for different locales replace
 * each other's bundle in turn.
 */
public class BaseTemplateInternationalization {
	private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.template.resource.BaseTemplateUiBundle";
	private static ResourceBundle UiBundle;
	private static Locale currentLocale;

	public static Map<String, String> templates;
	
	static {
		// The class must still load when the bundle is absent; UiBundle then stays null and a
		// lookup with a null locale would fail on it.
		ResourceBundle bundle = null;
		try {
			bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
		} catch (Throwable t) {
			Log.warning("The resrouce bundle " + LOCAL_UI_BUNDLE + " was not available."); //$NON-NLS-1$
		}
		UiBundle = bundle;
		
		// keeps track of the templates that are up to scratch WRT I18n compliance
		// NOTE: these are all lower case
		templates = new HashMap<String, String>();
		templates.put("scatterplot", "scatterPlot");
		templates.put("binned scatterplot", "binnedScatter");
		templates.put("hex binned scatterplot", "hexBinnedScatter");
		templates.put("3-d scatterplot", "scatterPlot3D");
		templates.put("bubble plot", "bubblePlot");
		templates.put("pie", "pie");
		templates.put("3-d pie", "pie3D");
		templates.put("pie of counts", "pieOfCounts");
		templates.put("histogram", "histogram");
		templates.put("histogram with normal distribution", "histogramWithNormalDistribution");
		templates.put("3-d histogram", "histogram3D");
		templates.put("line", "line");
		templates.put("3-d density", "density3D");
		templates.put("path", "path");
		templates.put("ribbon", "ribbonChart");
		templates.put("area", "area");
		templates.put("3-d area", "area3D");
		templates.put("bar", "bar");
		templates.put("high low chart", "highLowChart");
		templates.put("high low close chart", "highLowCloseChart");
		templates.put("3-d bar", "bar3D");
		templates.put("bar of counts", "barOfCounts");
		templates.put("us map", "usMap");
		templates.put("world map", "worldMap");
		templates.put("heat map", "heatMap");
		templates.put("boxplot", "boxPlot");
		templates.put("scatterplot matrix (splom)", "splom");
		templates.put("dot plot", "dotPlot");
		templates.put("2-d dot plot", "dotPlot2D");
		templates.put("parallel", "parallelCoordinates");
		templates.put("table", "table");
		templates.put("table of counts", "tableOfCounts");
		templates.put("surface", "surface");
	}
	
	/*
	 * Used to lookup localised labels based on an identifier, often the node value from the XML.
	 * This means that the underlying XML files can be in any language, but the forced use of a 
	 * globally localised set of labels means that consistent labels are presented to the user.
	 */
	public static String getString(String key, Locale locale) {
		// A null key gives null rather than an exception from the bundle.
		if (key == null) {
			return null;
		}
		String result = null;
		ResourceBundle bundle = getLocalizedBundle(locale);
		// ResourceBundle.getString throws MissingResourceException when the key is absent, so an
		// unknown key is not mapped to null here.
		result = bundle.getString(key);
		return result;
	}
	
	/**
	 * Reloads only when a non-null locale differs by identity from the last one; a null locale
	 * reuses whatever bundle was loaded last.
	 */
	private static ResourceBundle getLocalizedBundle(Locale localeToUse) {
		if (null != localeToUse && localeToUse != currentLocale) {
			UiBundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE, localeToUse);
			currentLocale = localeToUse;
			return UiBundle;
		} else {
			return UiBundle;
		}
	}

}
