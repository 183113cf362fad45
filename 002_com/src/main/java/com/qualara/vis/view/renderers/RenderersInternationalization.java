package com.qualara.vis.view.renderers;

import com.qualara.vis.util.Copyright;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * This class allows access to the internationalized strings
 * This class is only used by implementations. This class itself 
 * is not intended to be sub-classed.
 */
@Copyright(
    "\r\n\r\n" +
    "Licensed Materials - Property of IBM\r\n\r\n" +
    "IBM SPSS Products: Visualization Platform\r\n\r\n" +
    "(C) Copyright IBM Corp. 2003, 2011\r\n\r\n" +
    "US Government Users Restricted Rights - Use, duplication or\r\n" +
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public final class RenderersInternationalization {

    /** Footnote separator */
    public static final String FOOTNOTE_SEPARATOR = "footnoteSeparator";    // NON-NLS
    
    /** The name of the local properties file */
    private static final String LOCAL_BUNDLE = "com.qualara.vis.view.renderers.RenderersBundle";

    /**
     * Returns the internationalized message base on the local bundle
     * 
     * @param key         The key to the value 
     * @param arguments   The arguments using the MessageFormat to create the message
     * @return The message in the local default encoding
     */
    public static String getLocalizedMessage(final String key, final Object[] arguments) {
        // The bundle pattern is run through MessageFormat, so quotes and braces in the text follow
        // MessageFormat rules. A missing key throws MissingResourceException.
        final MessageFormat format = new MessageFormat(getLocalBundle().getString(key));
        return format.format(arguments);
    }
    
    /**
     * Returns the internationalized value based on the local bundle
     * 
     * @param key         The key to the value 
     * @return The value in the local default encoding
     */
    public static String getLocalizedMessage(final String key) {
        // A null key returns null rather than failing in the bundle lookup, which would throw
        // NullPointerException.
        if (key == null) {
            return null;
        }
        // The raw bundle string is returned without MessageFormat processing, so literal quotes
        // are not unescaped here.
        return getLocalBundle().getString(key);
    }
    
    /**
     * Gets the resource bundle for all the strings
     * @return The local resource bundle
     */
    private static ResourceBundle getLocalBundle() {
        // The bundle is looked up on every call, with the default locale at call time.
        return ResourceBundle.getBundle(LOCAL_BUNDLE);  
    }
}
