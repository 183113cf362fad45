package com.qualara.uitools.controls;

import javax.swing.JLabel;

/**
 * A label that can take the keyboard focus, so a screen reader reads its text when tabbing
 * through a form.
 */
public class FocusableLabel extends JLabel {

    public FocusableLabel() {
        // An empty label, focusable like the one below.
        this("");
    }

    public FocusableLabel(String text) {
        super(text);
        // Focusable, so tabbing stops on the label and a screen reader reads its text.
        setFocusable(true);
    }
}
