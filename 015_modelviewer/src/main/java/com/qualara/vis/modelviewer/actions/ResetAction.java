/*
 * Resets the model viewer when fired, with its label and mnemonic looked up for the viewer's UI
 * locale when the action is built.
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * The ResetAction resets the VIZML model to the default state.
 */
public class ResetAction extends ModelViewerAction {

    public ResetAction(ModelViewer modelViewer, String label) {
        super(modelViewer);

        // The label is the key for both the localized text and its mnemonic key, and the displayed
        // name is built from both.
        String message = ModelViewerInternationalization.getLocalizedMessage(label, 
                modelViewer.getUILocale());
        int key = ModelViewerInternationalization.getMnemonicKey(label, 
                modelViewer.getUILocale());
        putValue(AbstractAction.NAME, 
                ModelViewerInternationalization.getLabelWithMnemonic(message, key));
        putValue(AbstractAction.MNEMONIC_KEY, key);
    }

    protected void fireAction(ActionEvent e) {
        modelViewer.reset();
        // When the action is fired from a button, focus goes back to that button after the reset.
        if (e.getSource() instanceof JButton) {
            ((JComponent) e.getSource()).requestFocusInWindow();
        }
    }
}
