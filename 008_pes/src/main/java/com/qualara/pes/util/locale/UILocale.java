/*
 * Resolves user-interface text, access keys, tooltips, image URLs and formatted messages for one
 * process-wide locale, held in static fields. The LocaleData and the label bundle are both created
 * lazily on first use, and the bundle is loaded from whichever LocaleData exists at that moment.
 * release clears both, so the next lookup rebuilds them.
 */
package com.qualara.pes.util.locale;

import com.qualara.pes.DebugWindow;
import com.qualara.pes.util.ResUtil;

import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

public final class UILocale {
    public static final String LABEL_SUFFIX = "_LABEL";
    public static final String KEY_SUFFIX = "_KEY";
    public static final String TOOLTIP_SUFFIX = "_TOOLTIP";
    public static final String IMAGE_SUFFIX = "_IMAGE";
    private static LocaleData localeData = null;
    private static ResourceBundle uiLabels = null;
    
    /**
     * Has an effect only while no LocaleData exists. After any getter has created the default one,
     * call release before choosing another locale.
     */
    public static void initialize(Locale loc) {
        if (localeData==null) {
            localeData = new LocaleData(loc);
            DebugWindow.println("The Locale Data has been initialized, is system default locale used? "+ (loc==null ? "yes" : "no"));
        }
    }
    
    public static void release() {
        localeData = null;
        uiLabels = null;
    }
    
    public static LocaleData getLocaleData() {
        if (localeData==null) {
            localeData = new LocaleData(Locale.getDefault());
        }
        return localeData;
    }
    
    public static Locale getLocale() {
        return getLocaleData().getLocale();
    }
    
    public static ResourceBundle getLabels() {
        if (uiLabels==null) {
            // Ensures the field is set before it is read directly on the next line.
            if (localeData == null) {
                getLocaleData();
            }
            uiLabels = localeData.getResourceBundle("com.qualara.pes.resource.LabelsBundle");
        }
        return uiLabels;
    }
    
    public static String getLabel(String key) {
        return ResUtil.getString(key, getLabels());
    }
    
    public static Integer getAccessKey(String key) {
        return (Integer)ResUtil.getObject(key+KEY_SUFFIX, getLabels());
    }
    
    /**
     * Auto-unboxes the Integer that getAccessKey returns, so the bundle entry must hold an
     * integer.
     */
    public static int getAccessMnemonic(String prefixKey) {
        return getAccessKey(prefixKey);
    }
    
    /**
     * For example, "SAVE" is looked up as "SAVE_TOOLTIP".
     */
    public static String getTooltip(String key) {
        return getLabel(key+TOOLTIP_SUFFIX);
    }
    
    public static URL getImageURL(String key) {
        return getSystemURL(key+IMAGE_SUFFIX, getLabels());
    }
    
    /**
     * Treats the bundle string as a system class-path resource name, and yields null when that
     * string is null.
     */
    public static URL getSystemURL(String key, ResourceBundle res) {
        String name = ResUtil.getString(key, res);
        if (name!=null) {
            return ClassLoader.getSystemResource(name);
        }
        return null;
    }
    
    public static String getMessage(String key, Object arg) {
        return getLocaleData().getMessage(getLabels(), key, new Object[] {arg});
    }
    
    public static String getMessage(String key, Object[] objects) {
        return getLocaleData().getMessage(getLabels(), key, objects);
    }
}
