package com.qualara.vis.map.wizard;

import com.qualara.vis.util.Log;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JLabel;

/**
 * Looks up the texts and mnemonics of the map conversion wizard and the map dialogs in the
 * MapUiBundle resource bundle of the default locale.
 */
public final class MapLocalization
{
    private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.map.wizard.resource.MapUiBundle";

    private MapLocalization()
    {
    }

    /**
     * Returns the text for key. An unknown key throws MissingResourceException.
     */
    public static String getLocalizedMessage(String key)
    {
        // Looked up in the default locale on every call. A missing bundle also throws
        // MissingResourceException.
        return ResourceBundle.getBundle(LOCAL_UI_BUNDLE).getString(key);
    }

    /**
     * Returns the text for key with its {0}-style placeholders filled from arguments.
     */
    public static String getLocalizedMessage(String key, Object[] arguments)
    {
        // MessageFormat treats single quotes as escapes, so a literal apostrophe in the text must
        // be written as two.
        return new MessageFormat(getLocalizedMessage(key)).format(arguments);
    }

    /**
     * Returns the first character of the text for key, or defaultMnemonic when the key is
     * missing or its text is empty.
     */
    public static char getMnemonic(String key, char defaultMnemonic)
    {
        try
        {
            String mnemonic = getLocalizedMessage(key);
            // Entries may start with a space, hence the trim.
            if (mnemonic != null && mnemonic.trim().length() > 0)
            {
                return mnemonic.trim().charAt(0);
            }
        }
        catch (MissingResourceException e)
        {
            // The missing key is only logged, so the dialog still opens with the default mnemonic.
            Log.warning("missing key " + key + " from " + LOCAL_UI_BUNDLE);
        }
        return defaultMnemonic;
    }

    /**
     * Makes label the label of comp and gives it the mnemonic for key.
     */
    public static void setMnemonicOnLabelForComponent(JLabel label, Component comp, String key, char defaultMnemonic)
    {
        // setLabelFor makes the mnemonic move focus to comp.
        label.setLabelFor(comp);
        label.setDisplayedMnemonic(getMnemonic(key, defaultMnemonic));
    }
}
