package com.qualara.pes.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads entries of resource bundles, tolerating missing ones.
 */
public final class ResUtil
{
    private ResUtil()
    {
    }

    /**
     * @return the text of the key, or the key itself when the bundle has no such entry.
     */
    public static String getString(String key, ResourceBundle bundle)
    {
        Object value = getObject(key, bundle);
        // A missing entry shows as its key rather than failing, and a value that is not a String
        // shows as its toString.
        return (value != null) ? value.toString() : key;
    }

    /**
     * @return the entry of the key, or null when the bundle has none.
     */
    public static Object getObject(String key, ResourceBundle bundle)
    {
        try
        {
            // Only a missing entry is tolerated. A null key or bundle still throws
            // NullPointerException.
            return bundle.getObject(key);
        }
        catch (MissingResourceException e)
        {
            return null;
        }
    }
}
