package com.qualara.vis.util;

import java.util.Locale;

public class LocaleUtils {

    public static String getLanguage(String language, String defaultLanguage) {
        if (language == null) return defaultLanguage;
        // A hyphen separator takes precedence over an underscore; for example, "en-US" gives "en".
        int p = language.indexOf("-");
        if (p < 0) p = language.indexOf("_");
        if (p < 0) return language.trim();
        return language.substring(0,p).trim();
    }

    public static String getCountry(String language, String defaultCountry) {
        if (language == null) return defaultCountry;
        int p = language.indexOf("-");
        if (p < 0) p = language.indexOf("_");
        // With no separator the country is empty, not defaultCountry; the default applies only
        // when the input is null.
        if (p < 0) return "";
        return language.substring(p+1).trim();
    }

    /**
     * Make a Locale from the language passed in.  The language is of the form
     * "en" or "en-US".  Note that this method of creating a Locale will default any missing
     * language or country to empty string.
     *
     * @param lang possibly a language or language-country, or null.
     * @return a Locale
     */
    public static Locale getLocale(String lang) {
        if (lang == null) return null;
        // For "de_AT" this gives language "de" and country "AT"; null input yields null rather
        // than a Locale.
        return new Locale(getLanguage(lang, ""), getCountry(lang, ""));
    }

    /**
     * Encode a Locale as a string of the form "en-US", "en", or an empty string for the default locale.
     *
     * @param locale The locale to encode.
     * @return An encoded string of the language and country.
     */
    public static String getLocaleName(Locale locale) {
        if (locale == null) return null;
        final String language = locale.getLanguage();
        final String country = locale.getCountry();

        final String result;
        // The variant is dropped, so the result holds only language and country and may not
        // round-trip through getLocale.
        if ((country != null) && (country.length() >= 1)) {
            result = language + "-" + country;
        } else {
            result = language;
        }
        return result;
    }
}
