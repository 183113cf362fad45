package com.qualara.treemodeleditor.res;

import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

// Class that extracts the UI resources for the TreeModelEditor (tool tips, labels, accelerator keys, etc.)

public class TreeResUtil implements TreeResConstants {

    /**
     * Fallback bundle used by getBundle when the caller passes a null or empty bundle name.
     */
    public static String sDefaultBundleName = "com.qualara.treemodeleditor.res.TreeEditorRes";

    private static ResourceBundle sUiLabels = null;
    private static Locale sLocale = null;

    /**
     * Method to set the locale information.
     * 
     * @param bundleName The name of the resource bundle to use.
     * @param locale The locale to use.
     */
    public static void setLocaleInfo(String bundleName, Locale locale) {
        // Replaces the cached bundle; if the lookup fails, sUiLabels becomes null and getLabels
        // reloads the default bundle on next use.
        sLocale = locale;
        sUiLabels = getBundle(bundleName, locale);
    }

    /**
     * Static method to return a ResourceBundle using the given bundle name and locale
     * 
     * @param bundleName The name of the UI resource bundle for the TreeEditor
     * @param locale The Locale to use when getting the resource bundle
     * 
     * @return The ResourceBundle found for the given arguments or null if the bundle was not found.
     * 
     */
    public static ResourceBundle getBundle(String bundleName, Locale locale) {
        // A null or empty name selects sDefaultBundleName, and a null locale selects the JVM
        // default locale.
        String bName = sDefaultBundleName;
        if (bundleName != null && !bundleName.equals(""))
            bName = bundleName;

        Locale l = locale;
        if (l == null)
            l = Locale.getDefault();

        ResourceBundle rb = null;
        // A missing bundle is reported on stderr and turned into a null return instead of
        // propagating MissingResourceException.
        try {
            rb = ResourceBundle.getBundle(bName, l);
        } catch (Exception ex) {
            ex.printStackTrace();
            rb = null;
        }

        return rb;
    }

    /**
     * Return the string corresponding to the given key for the locale and bundle set when the
     * {@link #setLocaleInfo(String, Locale)} method was called.
     * 
     * @param s
     *            The name of the property (the key)
     * @return The string corresponding to the key or null if it could not be determined.
     */
    public static String getString(String s) {
        String ret_val = null;
        try {
            // A missing key, or a null bundle from getLabels, is printed and yields null rather
            // than throwing.
            ret_val = getLabels().getString(s);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret_val;
    }

    /**
     * Return the string corresponding to the given key for the locale and bundle specified.
     */
    public static String getString(ResourceBundle bundle, String s) {
        String ret_val = null;
        try {
            // A null bundle or missing key is printed and yields null.
            ret_val = bundle.getString(s);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret_val;
    }

    /**
     * Return the object corresponding to the given key for the locale and bundle specified.
     */
    public static Object getObject(String s, ResourceBundle bundle) {
        Object ret_val = null;
        try {
            // Unlike getString, failures here are silent, so a missing key simply returns null.
            ret_val = bundle.getObject(s);
        } catch (Exception ex) {
            // Purposely eating this one ...
        }
        return ret_val;
    }

    public static Locale getLocale() {
        // Falls back to the default locale when setLocaleInfo was never called, and caches that
        // choice.
        if (sLocale == null)
            sLocale = Locale.getDefault();

        return sLocale;
    }

    /**
     * Return the ui resources (labels, names, etc.) for the TreeModelEditor. All user interface objects are assigned
     * these values when the component is initialized.
     * 
     * @return The ResourceBundle containing the labels / resources used by the TreeModelEditor.
     */
    protected static ResourceBundle getLabels() {
        // Lazily loads the default bundle in the default locale when no bundle has been set or the
        // last lookup failed.
        if (sUiLabels == null) {
            sUiLabels = getBundle(null, null);
        }
        return sUiLabels;
    }

    public static String getSpeechLabel(String id) {
        // Resource keys are the id plus a fixed suffix; for example id "SAVE" looks up
        // "SAVE_SPEECH".
        return getString(id + "_SPEECH");
    }

    public static Integer getAccessKey(String id) {
        // The resource under id + "_KEY" must be an Integer; any other type throws
        // ClassCastException, and a missing key returns null.
        return (Integer) getObject(id + "_KEY", getLabels());
    }

    public static int getAccessMnemonic(String id) {
        // Throws NullPointerException when no "_KEY" resource exists for the id.
        return getAccessKey(id).intValue();
    }

    public static KeyStroke getShortcut(String id) {
        // The resource under id + "_SHORTCUT" must be a KeyStroke object, not a string.
        return (KeyStroke) getObject(id + "_SHORTCUT", getLabels());
    }

    public static String getTooltip(String id) {
        return getString(id + "_TOOLTIP");
    }

    public static String getActionLabel(String id) {
        return getString(id + "_LABEL");
    }

    public static URL getImageURL(String id) {
        // The "_IMAGE" string value is a path resolved by the system class loader, not relative to
        // this package.
        return getSystemURL(id + "_IMAGE");
    }

    public static URL getLargeImageURL(String id) {
        return getSystemURL(id + "_LARGEIMAGE");
    }

    public static String getMenu(String id) {
        return getString(id + "_MENU");
    }

    public static Integer getMenuAccessKey(String id) {
        // Key is id + "_MENU_KEY"; for example "FILE" becomes "FILE_MENU_KEY".
        return (Integer) getObject(id + "_MENU" + "_KEY", getLabels());
    }

    public static URL getImageResource(String imageName) {
        URL url = null;
        if (imageName != null)
            url = ClassLoader.getSystemResource("com/qualara/treemodeleditor/images/" + imageName);
        return url;
    }

    private static URL getSystemURL(String key) {
        String image_name = getString(key);
        // A missing key gives null, and so a null URL.
        if (image_name != null)
            return ClassLoader.getSystemResource(image_name);
        else
            return null;
    }

}
