package com.qualara.charteditor.util;

import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Lookup helpers that return null instead of throwing when a bundle, key or image is missing.
 */
public class ResUtil {
    //===========================================================
    //  FUNCTIONS
    //===========================================================

    /** Load an object indexed by 'key' in 'resourceBundle'. */ 
    public static Object getObject(String key, ResourceBundle resBundle)
    {
        // Any lookup failure, including a missing key, a null bundle or a null key, is swallowed
        // and gives null.
        Object obj = null;
        try {
            obj = resBundle.getObject(key);
        } catch(Exception e) {
        }
        
        return obj;
    }

    /** Load a string indexed by 'key' in 'resourceBundle'. */ 
    public static String getString(String key, ResourceBundle resBundle)
    {
        String obj = null;
        try {
            // A value that is present but not a String also fails the cast and yields null.
            obj = resBundle.getString(key);
        } catch(Exception e) {
        }
        
        return obj;
    }

    /** Load a bundle with the given 'name' and 'locale'. */
    public static ResourceBundle loadBundle(String name, Locale locale)
    {
        ResourceBundle resBundle = null;
        try {
            resBundle = ResourceBundle.getBundle(name, locale);
        } catch(MissingResourceException e) {
            // Only a missing bundle is caught and logged. A null name or locale still throws.
            System.err.println("ResUtil: cannot load bundle '" + name + "'");
        }

        return resBundle;
    }

    /** Locate the image resource named 'imageName' in the chart editor image directory. */
    public static URL  getImageResource(String imageName) {
        if (imageName != null) {
            // Resolved through the system class loader relative to the classpath root. Returns
            // null if the image is absent.
            return ClassLoader.getSystemResource("com/qualara/charteditor/images/" + imageName);
        }
        return null;
    }
}
