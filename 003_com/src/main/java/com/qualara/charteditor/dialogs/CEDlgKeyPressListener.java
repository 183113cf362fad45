/*
 * Presses the dialog's default button on Enter, unless the key went to a button.
 */
package com.qualara.charteditor.dialogs;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * The chart editor's dialog keys: Enter presses the dialog's default button.
 */
public class CEDlgKeyPressListener implements ICEDlgKeyPressListener {

    public void dialogKeyEvent(final KeyEvent e) {
        // Enter pressed on a button is left to that button.
        if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getSource() instanceof Component
                && !(e.getSource() instanceof JButton)) {
            final JRootPane root = SwingUtilities.getRootPane((Component) e.getSource());
            // A missing or disabled default button makes Enter do nothing.
            if (root != null && root.getDefaultButton() != null && root.getDefaultButton().isEnabled()) {
                root.getDefaultButton().doClick();
            }
        }
    }
}
