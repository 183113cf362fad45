/*
 * Looks up localized error texts by key from a single resource bundle. The bundle for the default
 * locale is loaded once when the class initializes. Lookups that take a locale load the bundle for
 * that locale on each call. Optional arguments are filled into the message with MessageFormat.
 */
package com.qualara.vis.modelviewer.errors;

import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Localized message lookup for model viewer errors.
 */
public class ModelViewerErrorInternationalization {
    
    /**
     * Keys in the bundle, used by the error handler to pick a message.
     */
    public final static String VIEWRENDERINGERROR = "viewRenderingError";
    public final static String MODELVIEWERRUNTIMEERROR = "modelViewerRuntimeError";
    public final static String PMMLPARSINGERROR = "pmmlParsingError";
    
    public final static ResourceBundle uiBundle;
    
    private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.modelviewer.errors.resource.ModelViewerErrorBundle";
    
    /**
     * A load failure is logged rather than thrown, which leaves uiBundle null.
     */
    static
    {
            ResourceBundle uib = null;
            try
            {
                uib = ResourceBundle.getBundle(LOCAL_UI_BUNDLE);
            }
            catch (Throwable e)
            {
                Log.warning("The resrouce bundle "+LOCAL_UI_BUNDLE+" was not available.");
            }

            uiBundle = uib;
    }

    public static String getString(String key) {
        return uiBundle.getString(key);
    }

    public static String getLocalizedMessage(String key, Object[] args) {
        MessageFormat formatter = new MessageFormat(uiBundle.getString(key));
        return formatter.format(args);
    }

    public static String getLocalizedMessage(String key, Object[] args, Locale locale) {
        ResourceBundle uiBundle = ResourceBundle.getBundle(ModelViewerErrorInternationalization.LOCAL_UI_BUNDLE, locale);
        MessageFormat formatter = new MessageFormat(uiBundle.getString(key));
        return formatter.format(args);
    }
    
    /**
     * A null locale uses the bundle loaded at class init. Otherwise the local variable shadows the
     * field and holds a bundle loaded for the given locale.
     */
    public static String getLocalizadMessage(String key,Locale locale) {
    	if(null == locale) {
    		return uiBundle.getString(key);
    	}
    	
    	ResourceBundle uiBundle = ResourceBundle.getBundle(ModelViewerErrorInternationalization.LOCAL_UI_BUNDLE, locale);
    	return uiBundle.getString(key);
    }
    
}
