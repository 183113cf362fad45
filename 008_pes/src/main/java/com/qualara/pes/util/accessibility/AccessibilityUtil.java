package com.qualara.pes.util.accessibility;

import com.qualara.pes.util.locale.UILocale;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Makes controls accessible by their labels.
 */
public final class AccessibilityUtil
{
    private AccessibilityUtil()
    {
    }

    /**
     * Makes the label the label of the component, gives the component the label's text as its
     * accessible name, and the label the mnemonic that the labels bundle has for the key.
     */
    public static void makeComponentAccessible(JComponent component, JLabel label, String labelKey)
    {
        // With setLabelFor, the label's mnemonic moves the focus to the component.
        label.setLabelFor(component);
        // The accessible name is taken from the bundle under the key, not read from the label.
        component.getAccessibleContext().setAccessibleName(UILocale.getLabel(labelKey));
        Integer key = UILocale.getAccessKey(labelKey);
        // When the bundle has no access key, the label keeps any mnemonic it already has.
        if (key != null)
        {
            label.setDisplayedMnemonic(key.intValue());
        }
    }
}
