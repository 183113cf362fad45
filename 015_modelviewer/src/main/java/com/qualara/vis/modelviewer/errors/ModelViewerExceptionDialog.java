/*
 * Model-viewer error dialog, parented to the viewer's component and titled with a localized
 * string. It always reports the model as not undoable and lays out its own two buttons.
 */
package com.qualara.vis.modelviewer.errors;

import com.qualara.vis.graphboard.errors.ExceptionDialog;
import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

class ModelViewerExceptionDialog extends ExceptionDialog {
    
    
    ModelViewerExceptionDialog(ModelViewer owner) {
        super(owner.getComponent(), ModelViewerInternationalization.getString("modelViewerRenderError"));
    }
    
    
    /**
     * Returns false even when the handler was given true.
     */
    @Override
    protected boolean isModelUndoable() {
        return false;
    }
    
    /**
     * Fills the inherited button fields. Both buttons are labelled with the look-and-feel's OK
     * text. Continue is placed first, and undo is the default button, so pressing Enter triggers
     * the undo action.
     */
    @Override
    protected JPanel makeButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,10,10));
        
        undoButton = new JButton(new UndoAction(UIManager.getString("OptionPane.okButtonText"), null));
        ExceptionDialog.ContinueAction continueAction = new ContinueAction(UIManager.getString("OptionPane.okButtonText"), null);
        caBtn = new JButton(continueAction);
        
        buttonPanel.add(caBtn);
        buttonPanel.add(undoButton);

        this.getRootPane().setDefaultButton(undoButton);
        return buttonPanel;
    }

}
