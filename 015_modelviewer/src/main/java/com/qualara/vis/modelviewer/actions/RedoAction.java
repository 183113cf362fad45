/*
 * Redoes the last undone change through the undo manager of the viewer's UI component, and is
 * enabled only while that manager can redo.
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.util.Log;

import java.awt.event.ActionEvent;

/**
 * Action for re-doing an action which may have already been undone.
 */
public class RedoAction extends ModelViewerAction {

    public RedoAction(ModelViewer modelViewer) {
        super(modelViewer);
    }

    public boolean isEnabled() {
        return modelViewer.getComponent().getUndoManager().canRedo();
    }

    protected void fireAction(ActionEvent e) {
        // The check is repeated here, so firing with nothing to redo logs a warning instead of
        // calling redo.
        if (modelViewer.getComponent().getUndoManager().canRedo()) {
            modelViewer.getComponent().getUndoManager().redo();
        } else {
            Log.warning("Attempt to redo when stack was empty");
        }
    }
}
