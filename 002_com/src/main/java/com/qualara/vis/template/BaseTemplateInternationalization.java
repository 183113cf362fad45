/*
 * Holds a fixed table from lower-case chart labels to camel-case template identifiers, filled once
 * when the class is initialized, and looks up strings in one UI resource bundle. getString picks
 * between the default-locale lookup and the explicit-locale lookup. Both return null for a null
 * key and otherwise hand the key to ResourceBundle.getString, so an unknown key raises
 * MissingResourceException rather than returning null.
 */
package com.qualara.vis.template;

import com.qualara.vis.util.Copyright;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Base internationalized messages used by this package.
 * 
 * @internal
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Inc. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - " + "Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\r\n\r\n")
public class BaseTemplateInternationalization
{
    /**
     * Public and mutable, so any caller can add or replace entries at run time. Lookups are exact
     * and case-sensitive: "3-d pie" finds "pie3D", while "3-D Pie" finds nothing.
     */
    public static Map<String, String> templates = new HashMap<String, String>();
    /**
     * Runs once when the class is initialized, so the map is full before any code in this class
     * can read it.
     */
    static
    {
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
        templates.put("clustered boxplot", "clusteredBoxPlot");
        // The key includes the parenthesized abbreviation, so "scatterplot matrix" on its own does
        // not match.
        templates.put("scatterplot matrix (splom)", "splom");
        templates.put("dot plot", "dotPlot");
        templates.put("2-d dot plot", "dotPlot2D");
        templates.put("parallel", "parallelCoordinates");
        templates.put("table", "table");
        templates.put("table of counts", "tableOfCounts");
        templates.put("surface", "surface");
        // Values cannot be derived from keys: here "arrows on a map" becomes
        // "arrowsOnReferenceMap", so every mapping has to be listed explicitly.
        templates.put("arrows on a map", "arrowsOnReferenceMap");
        templates.put("choropleth of counts", "choroplethOfCounts");
        templates.put("polygon overlay map", "polygonOverlayMap");
        templates.put("line overlay map", "lineOverlayMap");
        templates.put("points overlay map", "pointOverlayMap");
        templates.put("coordinates on a map", "coordinatesOnReferenceMap");
        templates.put("coordinates on a choropleth of counts", "coordinatesOnChoroplethOfCounts");
        templates.put("bars on a map", "barsOnMap");
        // Key and value differ in number: the key says "bar", the value says "barsOfCounts".
        templates.put("bar of counts on a map", "barsOfCountsOnMap");
        templates.put("choropleth of means", "choroplethOfMeans");
        templates.put("choropleth of values", "choroplethOfValues");
        templates.put("choropleth of medians", "choroplethOfMedians");
        templates.put("coordinates on a choropleth of values", "coordinatesOnChoroplethOfValues");
        templates.put("coordinates on a choropleth of means", "coordinatesOnChoroplethOfMeans");
        templates.put("coordinates on a choropleth of medians", "coordinatesOnChoroplethOfMedians");
        // Here the plural is in the key only: "pies of counts" maps to "pieOfCountsOnMap".
        templates.put("pies of counts on a map", "pieOfCountsOnMap");
        templates.put("pies on a map", "pieOnMap");
        templates.put("line chart on a map", "lineChartOnMap");
        templates.put("choropleth of sums", "choroplethOfSums");
        templates.put("coordinates on a choropleth of sums", "coordinatesOnChoroplethOfSums");
        templates.put("violin", "violin");
    }
    
    // Localized messages bundle
    private final static String LOCAL_UI_BUNDLE = "com.qualara.vis.template.resource.BaseTemplateUiBundle";

    /**
     * Gets the localized message based on the bundle using the current locale.
     * 
     * @param key a resource bundle key with a message
     * @return a localized template message.
     */
    public static String getLocalizedMessage(String key)
    {
        // A null key returns before the bundle is loaded, so a missing bundle goes unnoticed for
        // null keys.
        if (key == null)
        {
            return null;
        }
        // Uses the JVM default locale as it stands at this call, not one fixed at class load.
        ResourceBundle b = getLocalizedBundle();
        return b.getString(key);
    }

    /**
     * Gets the localized message based on the bundle.
     * 
     * @param key a resource bundle key with a message
     * @param locale a locale that should be used
     * @return the localized {@link String} message
     */
    public static String getLocalizedMessage(String key, Locale locale)
    {
        if (key == null)
        {
            return null;
        }
        // getBundle falls back from the given locale through its parents to the base bundle. A
        // null locale throws NullPointerException, which is why getString routes null locales to
        // the one-argument overload.
        ResourceBundle bundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE, locale);
        return bundle.getString(key);
    }

    /**
     * Gets the localized message for the locale, or for the current locale when it is null.
     */
    public static String getString(String key, Locale locale)
    {
        return locale == null ? getLocalizedMessage(key) : getLocalizedMessage(key, locale);
    }

    private static ResourceBundle getLocalizedBundle()
    {
        // ResourceBundle.getBundle caches loaded bundles, so calling this on every lookup does not
        // reread the resource each time.
        return ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
    }
}
