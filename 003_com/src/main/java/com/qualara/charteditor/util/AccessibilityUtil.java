package com.qualara.charteditor.util;

import com.qualara.charteditor.UILocale;

import java.awt.Component;

import javax.accessibility.AccessibleContext;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;

/**
 * Makes the chart editor's controls usable with a screen reader: names from the labels bundle,
 * labels bound to their controls with their mnemonics.
 */
public final class AccessibilityUtil {

    private AccessibilityUtil() {
    }

    /** Sets the text a screen reader reads for the component. */
    public static void setAccessibleText(final Component c, final String text) {
        final AccessibleContext ac = c.getAccessibleContext();
        // getAccessibleContext may return null; then no name is set.
        if (ac != null) {
            ac.setAccessibleName(text);
        }
    }

    /**
     * Binds the label to the component: the component is read by the label's text and the label
     * gets the key's mnemonic.
     */
    public static void makeComponentAccessible(final JComponent component, final JLabel label, final String key) {
        label.setLabelFor(component);
        // The screen reader reads the label text for the key.
        setAccessibleText(component, UILocale.getLabel(key));
        final Integer mnemonic = UILocale.getAccessKey(key);
        // A key with no access key leaves the label's mnemonic as it was.
        if (mnemonic != null) {
            label.setDisplayedMnemonic(mnemonic.intValue());
        }
    }

    /** As makeComponentAccessible, for an editable combo box and its text field. */
    public static void makeEditableComboAccessible(final JComboBox combo, final JLabel label, final String key) {
        makeComponentAccessible(combo, label, key);
        final Component editor = combo.getEditor().getEditorComponent();
        if (editor instanceof JComponent) {
            // This rebinds the label from the combo to its editor field, so the mnemonic focuses
            // the field where text is typed.
            label.setLabelFor(editor);
            setAccessibleText(editor, UILocale.getLabel(key));
        }
    }

    /** As makeComponentAccessible, for a spinner and its text field. */
    public static void makeSpinnerAccessible(final JSpinner spinner, final JLabel label, final String key) {
        makeComponentAccessible(spinner, label, key);
        // Editors that are not a DefaultEditor have no known text field, so the label stays bound
        // to the spinner.
        if (spinner.getEditor() instanceof JSpinner.DefaultEditor) {
            final JComponent field = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
            label.setLabelFor(field);
            setAccessibleText(field, UILocale.getLabel(key));
        }
    }
}
