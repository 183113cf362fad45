package com.qualara.vis.action;

import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class provides access to localized strings from the Statistic UI Bundle.
 */
@Copyright("\r\n\r\nLicensed Materials - " +
        "Property of Acme\r\n\r\nAcme SPSS Products: Visualization " +
        "Platform\r\n\r\n(C) Copyright Acme Corp. 2003, " +
        "2011\r\n\r\nUS Government Users Restricted Rights - Use, " +
        "duplication or\r\ndisclosure restricted by GSA ADP Schedule " +
        "Contract with Acme Corp.\r\n\r\n")
public class StatisticInternationalization {

    private static final String FLAG = "flag";
    private static final String SET = "set";
    private static final String ORDERED_SET = "ordered-set";
    private static final String CONTINUOUS = "continuous";
    private final static String LOCAL_UI_BUNDLE = "com.qualara.vis.action.StatisticUiBundle";

    /**
     * The bundle for the locale last given to setLocale, or for the default locale.
     */
    public static ResourceBundle UiBundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
    private static Locale outputLocale;

    private StatisticInternationalization() {
    }

    /**
     * Loads UiBundle for the locale; a null locale keeps the current bundle.
     */
    public static void setLocale(Locale locale) {
        if (locale != null && locale != outputLocale) {
            UiBundle = ResourceBundle.getBundle(LOCAL_UI_BUNDLE, locale);
            outputLocale = locale;
        }
    }

    /**
     * This method will return the localized String value for a statistic in this
     * set type based on {@link SummaryType}.
     */
    public static String getLocalizedStatistic(SummaryType type) {
        // A null type yields an empty string
        if (null == type)
            return "";
        // The key is the summary type's toString(). A missing key throws MissingResourceException
        // instead of falling back.
        return UiBundle.getString(type.toString());
    }

    /**
     * This method will return the localized String value for a statistic in this
     * set type based on {@link SummaryType}, enclosed in parentheses.
     */
    public static String getLocalizedStatisiticInParen(SummaryType type) {
        // Unlike getLocalizedStatistic, there is no null guard here, so a null type throws
        // NullPointerException.
        return "(" + (UiBundle.getString(type.toString())) + ")";
    }


    /**
     * This function will return a localized String for the
     * declared type.
     */
    public static String getLocalizedDeclaredVariableType(VariableType.DeclaredType type) {
        final ResourceBundle bundle = UiBundle;
        String theString = null;
        switch (type) {
            // Both categorical kinds share the "set" label.
            case CLEM_UNKNOWN_CATEGORICAL:
            case CATEGORICAL:
                theString = bundle.getString(SET);
                break;
            case FLAG:
                theString = bundle.getString(FLAG);
                break;
            case ORDERED:
                theString = bundle.getString(ORDERED_SET);
                break;
            case NUMERIC:
                theString = bundle.getString(CONTINUOUS);
                break;
            default:
                // Types with no bundle key fall back to their unlocalized toString() and log a
                // warning instead of throwing.
                theString = type.toString();
                Log.warning("The resource bundle " + LOCAL_UI_BUNDLE + " does not contain a localized value for " + theString);
                break;
        }

        return theString;
    }

    /**
     * This function will return a localized string that includes specified substitution text.
     *
     * @param key           the key in the local resource bundle for the string with substitution text
     * @param substitutions the substitution values
     * @return the localized string if found
     */
    public static String getLocalizedMessage(final String key, final Object[] substitutions) {
        final ResourceBundle bundle = UiBundle;
        // The bundle text is a MessageFormat pattern, so {0} is replaced by substitutions[0]. A
        // literal quote in the text has to be written as two quotes.
        final MessageFormat format = new MessageFormat(bundle.getString(key));
        return format.format(substitutions);
    }

    /**
     * This function will return a localized String
     * in the local resource bundle.
     *
     * @param key the key for the string in the resource bundle
     * @return the localized string
     */
    public static String getLocalizedMessage(String key) {
        return UiBundle.getString(key);
    }

}
