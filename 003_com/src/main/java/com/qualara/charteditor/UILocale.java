package com.qualara.charteditor;

import com.qualara.charteditor.util.ResUtil;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Gives the chart editor's user interface its localized labels, access keys, tooltips, speech
 * texts and images, read from the labels bundle that LocaleData loads.
 *
 * <p>A key "X" has its companions "X_LABEL" (action label), "X_KEY" (mnemonic), "X_TOOLTIP",
 * "X_SPEECH" (text read by a screen reader) and "X_IMAGE" (image file in the editor's image
 * folder).
 */
public final class UILocale {

    public static final String LABEL_SUFFIX   = "_LABEL";
    public static final String KEY_SUFFIX     = "_KEY";
    public static final String TOOLTIP_SUFFIX = "_TOOLTIP";
    public static final String SPEECH_SUFFIX  = "_SPEECH";
    public static final String IMAGE_SUFFIX   = "_IMAGE";

    /**
     * Cached labels. They are set back to null whenever the locale data is replaced, so the next
     * getLabels reloads them for the new locale.
     */
    private static LocaleData sLocaleData = null;
    private static ResourceBundle sLabels = null;

    private UILocale() {
    }

    /**
     * Loads the locale data once; later calls keep what is loaded.
     */
    public static void initialize() {
        if (sLocaleData == null) {
            sLocaleData = new LocaleData();
            sLabels = null;
        }
    }

    /**
     * Sets the user interface locale and reloads the labels for it.
     */
    public static void setLocale(final Locale locale) {
        // A null locale leaves everything as it is.
        if (locale == null) {
            return;
        }
        // Asking for the locale already loaded reloads nothing.
        if (sLocaleData == null || !locale.equals(sLocaleData.getLocale())) {
            // The new LocaleData is built while the wanted locale is the JVM default. The finally
            // restores the old default, also when building fails.
            final Locale old = Locale.getDefault();
            Locale.setDefault(locale);
            try {
                sLocaleData = new LocaleData();
            } finally {
                Locale.setDefault(old);
            }
            sLabels = null;
        }
    }

    public static Locale getLocale() {
        initialize();
        return sLocaleData.getLocale();
    }

    public static ResourceBundle getLabels() {
        initialize();
        if (sLabels == null) {
            sLabels = sLocaleData.getResourceBundle(LocaleData.LABELS);
        }
        return sLabels;
    }

    /**
     * Returns the label for the key, or the key itself when the bundle has no such entry.
     */
    public static String getLabel(final String key) {
        final String label = ResUtil.getString(key, getLabels());
        // A missing entry shows its key rather than an empty label.
        return (label != null) ? label : key;
    }

    /** Returns the label of an action: the entry "id_LABEL". */
    public static String getActionLabel(final String actionId) {
        return getLabel(actionId + LABEL_SUFFIX);
    }

    /** Returns the text read by a screen reader for the key: the entry "key_SPEECH". */
    public static String getSpeechLabel(final String key) {
        return getLabel(key + SPEECH_SUFFIX);
    }

    public static String getTooltip(final String key) {
        return getLabel(key + TOOLTIP_SUFFIX);
    }

    /**
     * Returns the access key of the key's "_KEY" entry (a single character, or a key code), or
     * null when it has none.
     */
    public static Integer getAccessKey(final String key) {
        final String value = ResUtil.getString(key + KEY_SUFFIX, getLabels());
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        final String v = value.trim();
        if (v.length() == 1) {
            // A single character is upper-cased, so "f" gives 70, the code of 'F'.
            return Integer.valueOf(Character.toUpperCase(v.charAt(0)));
        }
        try {
            // A longer numeric text is taken as a key code, e.g. "112". Any other text falls back
            // to its first character upper-cased, so "save" gives 'S'.
            return Integer.valueOf(v);
        } catch (final NumberFormatException e) {
            return Integer.valueOf(Character.toUpperCase(v.charAt(0)));
        }
    }

    /** Returns the mnemonic of the key, or 0 (no mnemonic) when it has none. */
    public static int getAccessMnemonic(final String key) {
        final Integer k = getAccessKey(key);
        return (k != null) ? k.intValue() : 0;
    }

    /** Returns the image named by the key's "_IMAGE" entry, or by the key itself. */
    public static URL getImageURL(final String key) {
        String name = ResUtil.getString(key + IMAGE_SUFFIX, getLabels());
        if (name == null) {
            name = ResUtil.getString(key, getLabels());
        }
        // The name is null when neither entry exists.
        return ResUtil.getImageResource(name);
    }

    public static String getMessage(final String key, final Object[] args) {
        // The label is a MessageFormat pattern: a single quote in it escapes text and is not
        // shown.
        return MessageFormat.format(getLabel(key), args);
    }
}
