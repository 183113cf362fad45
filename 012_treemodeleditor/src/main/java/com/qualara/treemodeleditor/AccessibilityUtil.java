package com.qualara.treemodeleditor;

import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Makes the editor's controls readable by screen readers.
 */
public class AccessibilityUtil {

    /**
     * Makes the label the label of the component, gives the component the label text of the
     * resource key as accessible name and the label the mnemonic of the key.
     */
    public static void makeComponentAccessible(JComponent component, JLabel label, String key) {
        // The mnemonic of the label moves the focus to the component set here.
        label.setLabelFor(component);
        // A key without text or mnemonic leaves the name or mnemonic the component already has.
        String name = TreeResUtil.getString(key);
        if (name != null) {
            component.getAccessibleContext().setAccessibleName(name);
        }
        Integer mnemonic = TreeResUtil.getAccessKey(key);
        if (mnemonic != null) {
            label.setDisplayedMnemonic(mnemonic.intValue());
        }
    }

    /**
     * Like makeComponentAccessible, for an editable combo box whose editor takes the focus.
     */
    public static void makeEditableComboAccessible(JComboBox combo, JLabel label, String key) {
        makeComponentAccessible(combo, label, key);
        // The focus goes to the editor inside the combo, so the label and the name are moved onto
        // it.
        Component editor = combo.getEditor().getEditorComponent();
        if (editor instanceof JComponent) {
            label.setLabelFor(editor);
            ((JComponent) editor).getAccessibleContext().setAccessibleName(TreeResUtil.getString(key));
        }
    }

    /**
     * Sets the text a screen reader reads for the component.
     */
    public static void setAccessibleText(JComponent component, String text) {
        // The same text serves as name and description, so the reader says it whichever it reads.
        component.getAccessibleContext().setAccessibleName(text);
        component.getAccessibleContext().setAccessibleDescription(text);
    }
}
