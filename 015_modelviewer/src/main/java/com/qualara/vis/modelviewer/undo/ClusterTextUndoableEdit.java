/*
 * Records one edit of a cluster's label or custom description as a Swing undoable edit. The
 * constructor applies the new text immediately, undo restores the old text, and redo reapplies the
 * new one. Each change is written to the Cluster in the main view's data model, and the main view
 * is then shown again by name with a normal rebuild. The row index string chooses which property
 * changes, and the cluster is found by its name.
 */
package com.qualara.vis.modelviewer.undo;

import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.datamodel.Cluster;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ClusterTextUndoableEdit extends AbstractUndoableEdit{

    private ModelViewerUIComponentImpl uiCompImpl;
    private String rowIndex;
    private String clusterName;
    private String oldTextStr;
    private String newTextStr;
     
    public ClusterTextUndoableEdit(String newTextStr, String oldTextStr, String rowIndex, String clusterName, ModelViewerUIComponentImpl uiCompImpl) {
        this.newTextStr = newTextStr;
        this.oldTextStr = oldTextStr;
        this.rowIndex = rowIndex;
        this.clusterName = clusterName;
        this.uiCompImpl = uiCompImpl;
        // Because the text is applied here, creating the edit is itself the change, and adding it
        // to an undo manager needs no separate update.
        this.updateText(this.newTextStr);
    }
    
    public void undo() throws CannotUndoException {
        // super.undo throws CannotUndoException when the edit has already been undone or has died,
        // and that happens before any text changes.
        super.undo();
        this.updateText(this.oldTextStr);
    }

    public void redo() throws CannotRedoException {
        super.redo();
        this.updateText(this.newTextStr);
    }

    public boolean canUndo() {
        return super.canUndo();
    }

    public boolean canRedo() {
        return super.canRedo();
    }
    
    public void die(){
        // Once the edit has died, the base canUndo and canRedo return false, so undo and redo
        // throw before updateText could reach the cleared fields.
        super.die();
        this.uiCompImpl = null;
        this.rowIndex = null;
        this.clusterName = null;
        this.oldTextStr = "";
        this.newTextStr = null;
    }

    // Row "1" holds the cluster label, row "2" its description.
    private boolean updateText(String str) {
        boolean isSuc = false;
        View view = this.uiCompImpl.getMainView();
        for (Cluster cluster : view.getDataModel().getClusteringModel().getClusters()) {
            // A row index other than "1" or "2" still matches the cluster and triggers the
            // redisplay, but changes no text; every call in this class ignores the returned flag.
            if (clusterName != null && clusterName.equals(cluster.getClusterName()) && rowIndex != null) {
                if ("1".equals(rowIndex)) {
                    cluster.setLabel(str);
                } else if ("2".equals(rowIndex)) {
                    cluster.setCustomDescription(str);
                } 
                this.uiCompImpl.getViewSwitcher().showView(view.getName(), true, RebuildMethod.NORMAL);
                isSuc = true;
                break;
            }
        }
        return isSuc;
    }
}
