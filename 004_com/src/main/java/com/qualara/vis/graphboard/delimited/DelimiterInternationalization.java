package com.qualara.vis.graphboard.delimited;

import java.util.ResourceBundle;

/**
 * Keys into the delimiter UI resource bundle; each constant must match a key in that bundle.
 */
class DelimiterInternationalization
{
    public static final String DIALOGTITLE  = "dialogtitle";
    public static final String DELIMITERS   = "Delimiters";
    public static final String SPACE        = "Space";
    public static final String COMMA        = "Comma";
    public static final String TAB          = "Tab";
    public static final String OTHER        = "Other";
    public static final String OPTION       = "Option";
    public static final String READFEILD    = "ReadFeild";
    public static final String INVALIDCHAR  = "InvalidChar";
    public static final String DISCARD      = "Discard";
    public static final String REPLACE      = "Replace";
    public static final String PREVIEW      = "Preview";

    public static final String TOOLTIPSPACE     = "tooltip-Space";
    public static final String TOOLTIPCOMMA     = "tooltip-Comma";
    public static final String TOOLTIPTAB       = "tooltip-Tab";
    public static final String TOOLTIPOTHER     = "tooltip-Other";
    public static final String TOOLTIPREADFEILD = "tooltip-ReadFeild";

    // this is the package & name of the resource bundle class
    // holding the locale-specific string for this sub-project.
    private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.graphboard.delimited"
              + ".resource.delimiterUiBundle";

    // use this method rather than looking up the resource bundle and
    // getting the string yourself.
    public static String getLocalizedMessage(String key)
    {
        // A null key gives null instead of the exception ResourceBundle.getString throws for null;
        // a key missing from the bundle still throws MissingResourceException.
        if (key == null)
        {
            return null;
        }
        // The bundle is looked up on every call for the default locale; ResourceBundle caches
        // loaded bundles.
        return ResourceBundle.getBundle(LOCAL_UI_BUNDLE).getString(key);
    }

}
