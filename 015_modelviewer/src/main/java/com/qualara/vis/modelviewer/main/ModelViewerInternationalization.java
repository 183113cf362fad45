package com.qualara.vis.modelviewer.main;

import com.qualara.vis.util.Log;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Localized strings of the model viewer's user interface and views. A key's mnemonic, where it
 * has one, is the entry of the key followed by "_KEY".
 */
public class ModelViewerInternationalization {

    private static final String LOCAL_UI_BUNDLE = "com.qualara.vis.modelviewer.main.resource.ModelViewerBundle";

    private static final String MNEMONIC_SUFFIX = "_KEY";

    /**
     * The bundle for the default locale; null if it could not be loaded.
     */
    public final static ResourceBundle uiBundle;

    /**
     * The catch keeps a missing or broken bundle from failing class initialization; without it
     * every later use of this class would throw. In that case uiBundle stays null.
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
                Log.warning("The resource bundle "+LOCAL_UI_BUNDLE+" was not available.");
            }

            // The local is needed because the final static field must be assigned exactly once, on
            // both the try path and the catch path.
            uiBundle = uib;
    }

    public static String getString(String key) {
        return uiBundle.getString(key);
    }

    /**
     * A null locale uses the bundle of the default locale.
     */
    public static String getLocalizedMessage(String key, Locale locale) {
        return getBundle(locale).getString(key);
    }

    /**
     * The message of the key, with its placeholders filled from args.
     */
    public static String getLocalizedMessage(String key, Object[] args, Locale locale) {
        // When locale is null, the message formats numbers and dates for the default locale, the
        // same locale whose bundle getBundle returns.
        MessageFormat formatter = new MessageFormat(getBundle(locale).getString(key), locale == null ? Locale.getDefault() : locale);
        return formatter.format(args);
    }

    /**
     * The key code of the key's mnemonic, or 0 when the key has none.
     */
    public static int getMnemonicKey(String key, Locale locale) {
        ResourceBundle bundle = getBundle(locale);
        // This is checked first because getString throws MissingResourceException for an absent
        // key.
        if (!bundle.containsKey(key + MNEMONIC_SUFFIX)) {
            return 0;
        }
        String mnemonic = bundle.getString(key + MNEMONIC_SUFFIX).trim();
        if (mnemonic.length() == 0) {
            return 0;
        }
        // Letter key codes are the upper-case character codes, so 'f' gives 70, which is
        // KeyEvent.VK_F.
        return Character.toUpperCase(mnemonic.charAt(0));
    }

    /**
     * The label to show with a mnemonic: the label itself when it holds the mnemonic character,
     * else the label followed by the character in parentheses, so that it can still be seen.
     */
    public static String getLabelWithMnemonic(String label, int mnemonicKey) {
        if (mnemonicKey == 0 || label == null) {
            return label;
        }
        char c = (char) mnemonicKey;
        // The comparison ignores case. For example, "Open" with 'O' stays "Open", and "Save" with
        // 'X' becomes "Save(X)".
        if (label.toUpperCase().indexOf(Character.toUpperCase(c)) >= 0) {
            return label;
        }
        return label + "(" + c + ")";
    }

    /**
     * Makes the label the label of the component, gives the component the label's text as its
     * accessible name, and the label the key's mnemonic.
     */
    public static void makeComponentAccessible(JComponent component, JLabel label, String key, Locale locale) {
        // setLabelFor makes the label's mnemonic move focus to the component.
        label.setLabelFor(component);
        // This copies the label text as it is now; later text changes are not carried over.
        component.getAccessibleContext().setAccessibleName(label.getText());
        int mnemonic = getMnemonicKey(key, locale);
        if (mnemonic != 0) {
            label.setDisplayedMnemonic(mnemonic);
        }
    }

    private static ResourceBundle getBundle(Locale locale) {
        if (null == locale) {
            return uiBundle;
        }
        return ResourceBundle.getBundle(LOCAL_UI_BUNDLE, locale);
    }
}
