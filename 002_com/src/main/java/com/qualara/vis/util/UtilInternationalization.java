package com.qualara.vis.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Util internationalization
 */
@Copyright
public class UtilInternationalization {
    // Message keys in the resource bundle
    public static final String TOO_NEW_1 = "tooNew1";

    public static final String TOO_NEW_2 = "tooNew2";

    public static final String PER_ITEM_PERSISTENCE = "perItem";

    public static final String WARNING = "warning";
    
    private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.util.resource.UtilUiBundle";

    /**
     * Gets internationalized message for a given internal code
     * @param internalCode the key of the message
     * @param substitutions values to substitute into the message
     * @return the substituted, internationalized message
     */
    public static String getLocalizedMessage(String internalCode, Object[] substitutions) {
        // The bundle is looked up on each call using the default locale; a missing key throws
        // MissingResourceException.
        MessageFormat message = new MessageFormat(ResourceBundle.getBundle(LOCAL_UI_BUNDLE).getString(internalCode));
        return message.format(substitutions);
    }

    /**
     * Gets internationalized message for a given internal code, but with no substitutions.
     * @param internalCode the key of the message
     * @return the internationalized message
     */
    public static String getLocalizedMessage(String internalCode) {
        // A null key yields null here, while the overload with substitutions does not check for
        // null.
        if (internalCode == null) {
            return null;
        }
        return ResourceBundle.getBundle(LOCAL_UI_BUNDLE).getString(internalCode);
    }
}
