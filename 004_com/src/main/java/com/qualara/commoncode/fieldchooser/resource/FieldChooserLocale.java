package com.qualara.commoncode.fieldchooser.resource;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Holds the locale of the field chooser and reads its texts from the FieldChooserBundle
 * resource bundle in this package.
 */
public final class FieldChooserLocale {
    private static final String BUNDLE = "com.qualara.commoncode.fieldchooser.resource.FieldChooserBundle";

    /**
     * Shared by every field chooser. The default is read once, when the class loads.
     */
    private static Locale locale = Locale.getDefault();

    private FieldChooserLocale() {
    }

    public static void setLocale(Locale newLocale) {
        // Null goes back to the default locale as it is at this call.
        locale = newLocale == null ? Locale.getDefault() : newLocale;
    }

    public static Locale getLocale() {
        return locale;
    }

    /**
     * @return the text for the key in the current locale, or the key itself when there is none
     */
    public static String getString(String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
