package com.qualara.pes.util.locale;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The locale of the user interface, and its bundles and message formats.
 */
public class LocaleData
{
    private final Locale locale;

    /**
     * @param locale the locale, or null for the default locale.
     */
    public LocaleData(Locale locale)
    {
        // The default is read once, so a later Locale.setDefault does not change this object.
        this.locale = (locale != null) ? locale : Locale.getDefault();
    }

    public Locale getLocale()
    {
        return locale;
    }

    /**
     * @return the bundle of the given base name for this locale.
     */
    public ResourceBundle getResourceBundle(String baseName)
    {
        // ResourceBundle.getBundle throws MissingResourceException when no bundle of the base name
        // is found.
        return ResourceBundle.getBundle(baseName, locale);
    }

    /**
     * @return the pattern of the key in the bundle (the key itself if it has none) formatted with
     *         the arguments for this locale.
     */
    public String getMessage(ResourceBundle bundle, String key, Object[] arguments)
    {
        String pattern = com.qualara.pes.util.ResUtil.getString(key, bundle);
        // MessageFormat treats single quotes as escapes, so patterns write "don''t". A missing key
        // is itself used as the pattern.
        return new MessageFormat(pattern, locale).format(arguments);
    }
}
