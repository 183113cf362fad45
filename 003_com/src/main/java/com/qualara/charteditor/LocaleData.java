/*
 * Loads resource bundles for UI text when constructed and looks them up by key afterwards. The
 * constructor builds a one-entry map from key to bundle name and passes it to initializeResources,
 * which turns each String value into a ResourceBundle for the current locale; getResourceBundle
 * reads the resulting map.
 */
package com.qualara.charteditor;

import com.qualara.charteditor.util.ResUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The purpose of this class is to localize the UI used in CE.
 */
public class LocaleData
{
    public final static String LABELS = "resources.labels";  

    public final String LABELS_PATH   = "com.qualara.charteditor.resources.LabelsBundle";

    /**
     * Bundles are loaded with the locale held at construction; setLocale afterwards changes only
     * what getLocale returns and what later initializeResources calls use.
     */
    private Locale locale = Locale.getDefault();
    private HashMap resources = null;

    private HashMap getDefaultResourceMap()
    {
        HashMap map = new HashMap(); 

        map.put(LABELS,   LABELS_PATH);

        return map;
    }

    public LocaleData()
    {
        HashMap map = this.getDefaultResourceMap();
        resources = this.initializeResources(map);
    }
    
    /**
     * The resources map prescribes the keys and resources files to initialize.
     */
    protected HashMap initializeResources(Map map)
    {
        HashMap newResources = new HashMap();
        ResourceBundle res = null;
        Object key = null;
        Object value = null;

        for( Iterator it = map.keySet().iterator(); it.hasNext(); )
        {
            key = it.next();
            value = map.get(key);

            // Values that are not Strings are copied into the result unchanged, so a caller can
            // supply a ready-made bundle.
            if( value instanceof String )
            {
                res = ResUtil.loadBundle( (String) value, this.locale );
                
                if( res != null )
                    newResources.put(key, res);
                else
                {
                    // Missing bundles are reported and skipped.
                    System.err.println("LocaleData: no such resource '"+value+"'");
                }
            }
            else
                newResources.put(key, value);
        }

        return newResources;
    }

    public Locale getLocale()
    {
        return this.locale;
    }

    public void setLocale(Locale loc)
    {
        this.locale = loc;
    }
    
    public ResourceBundle getResourceBundle(Object key)
    {
        // Returns null for a key that was never mapped or whose bundle failed to load.
        return (ResourceBundle) this.resources.get(key);
    }
    

}
