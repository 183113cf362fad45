/*
 * Swaps in a new specification as soon as it is built, and registers itself with the undo manager
 * if one exists. undo and redo reapply the old or new specification through set. Each call to set
 * also clears the selection and marks the chart dirty.
 */
package com.qualara.charteditor.datamodel;

import com.qualara.charteditor.EditorInfo;
import com.qualara.vis.specification.VisualizationSpecification;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Undoable replacement of the chart's whole specification (a template applied). It is applied
 * when it is made.
 */
public class ModelSetModel extends AbstractUndoableEdit {

    private EditorInfo mEditorInfo;
    private VisualizationSpecification mOldSpec;
    private VisualizationSpecification mNewSpec;

    public ModelSetModel(final EditorInfo ei, final VisualizationSpecification newSpec) {
        mEditorInfo = ei;
        // The current specification is captured before set replaces it; in the other order undo
        // would restore the new one.
        mOldSpec = ei.getVisualizationSpecification();
        mNewSpec = newSpec;
        set(mNewSpec);
        if (ei.getUndoManager() != null) {
            ei.getUndoManager().addEdit(this);
        }
    }

    private void set(final VisualizationSpecification spec) {
        mEditorInfo.getVisualization().setSpecification(spec);
        // The selection can be null, so it is cleared only when present.
        if (mEditorInfo.getSelection() != null) {
            mEditorInfo.getSelection().clear(true);
        }
        mEditorInfo.setChartDirt(true);
    }

    public void undo() {
        super.undo();
        set(mOldSpec);
    }

    public void redo() {
        super.redo();
        set(mNewSpec);
    }

    /**
     * die drops the editor and both specifications, so this edit can no longer be undone or
     * redone.
     */
    public void die() {
        super.die();
        mEditorInfo = null;
        mOldSpec = null;
        mNewSpec = null;
    }
}
