/*
 * Undoes the last edit through the viewer component's undo manager.
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.util.Log;

import java.awt.event.ActionEvent;

public class UndoAction extends ModelViewerAction {
    public UndoAction(ModelViewer modelViewer) {
        super(modelViewer);
    }


    /**
     * Checked on every call, so enablement follows whether the undo stack has anything in it.
     */
    public boolean isEnabled() {
        return modelViewer.getComponent().getUndoManager().canUndo();
    }


    protected void fireAction(ActionEvent ev) {
        // Checked again because fireAction can still run; an empty stack is only logged.
        if (modelViewer.getComponent().getUndoManager().canUndo()) {
            modelViewer.getComponent().getUndoManager().undo();
        } else {
            Log.warning("Attempt to undo when stack was empty");
        }
    }
}
