/*
 * Tells whether a text component still holds the text recorded by the last init() call, so callers
 * can skip applying unchanged edits.
 */
package com.qualara.vis.graphboard.property.verifier;

import com.qualara.vis.graphboard.property.PropertyPane;

import javax.swing.text.JTextComponent;

public class TextFieldChangeVerifier {
    private final JTextComponent textField;
    private String initial;

    public TextFieldChangeVerifier(JTextComponent textField) {
        this.textField = textField;
    }

    public void init() {
        this.initial = this.textField.getText();
    }

    /**
     * If init() was never called, the text counts as unchanged only when the current text is null;
     * otherwise it must equal the snapshot exactly.
     */
    public boolean isEquivalent() {
        String now = this.textField.getText();
        if (this.initial == null)
            return now == null;
        if (this.initial.equals(now))
            return true;
        String auto = PropertyPane.VALUE_AUTO.trim();
        return auto.equals(now) && auto.equals(this.initial);

    }
}
