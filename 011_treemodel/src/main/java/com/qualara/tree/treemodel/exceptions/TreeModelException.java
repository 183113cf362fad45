package com.qualara.tree.treemodel.exceptions;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Failure to read or use a tree model. The message is looked up by key in the TreeModelRes
 * bundle of the given locale.
 */
public class TreeModelException extends RuntimeException {

    private static final String BUNDLE_NAME = "com.qualara.tree.treemodel.res.TreeModelRes";

    /**
     * Holds the same throwable that is passed to the superclass as the cause.
     */
    private Throwable mOriginalThrowable = null;

    /**
     * @param key the message key in the TreeModelRes bundle
     * @param args the arguments of the message, or null
     * @param locale the locale of the message, or null for the default one
     */
    public TreeModelException(String key, Object[] args, Locale locale) {
        this(key, args, locale, null);
    }

    /**
     * @param key the message key in the TreeModelRes bundle
     * @param args the arguments of the message, or null
     * @param locale the locale of the message, or null for the default one
     * @param original the failure this one reports, or null
     */
    public TreeModelException(String key, Object[] args, Locale locale, Throwable original) {
        super(getMessage(key, args, locale), original);
        mOriginalThrowable = original;
    }

    /**
     * @return the failure this exception reports, or null
     */
    public Throwable getOriginalThrowable() {
        return mOriginalThrowable;
    }

    private static String getMessage(String key, Object[] args, Locale locale) {
        String pattern = key;
        try {
            // A missing bundle or key throws, which is caught below; the key itself then serves as
            // the pattern.
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale != null ? locale : Locale.getDefault());
            pattern = bundle.getString(key);
        } catch (Exception e) {
            // an unknown key is reported by its name
        }
        // The key, when used as the pattern, is formatted too. With null args, placeholders such
        // as {0} stay in the text as written.
        return MessageFormat.format(pattern, args != null ? args : new Object[0]);
    }
}
