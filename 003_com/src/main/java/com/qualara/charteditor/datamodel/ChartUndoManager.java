package com.qualara.charteditor.datamodel;

import com.qualara.charteditor.EditorInfo;
import com.qualara.vis.specification.VisualizationSpecification;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;

/**
 * The chart editor's undo history. Besides the edits of data and size, addSpecUndo records the
 * whole chart specification before an agent or palette changes it, so undo puts it back.
 */
public class ChartUndoManager extends UndoManager {

    private final EditorInfo mInfo;

    public ChartUndoManager(final EditorInfo info) {
        mInfo = info;
    }

    /** Records the chart as it is now, to be put back by undo. */
    public void addSpecUndo() {
        final VisualizationSpecification spec = mInfo.getVisualizationSpecification();
        if (spec != null) {
            // A clone is recorded, so later changes to the live specification do not alter the
            // saved state.
            addEdit(new SpecEdit(spec.clone()));
        }
    }

    /**
     * Swaps the chart's specification with a copy kept of another state of it.
     */
    private class SpecEdit extends AbstractUndoableEdit {

        private VisualizationSpecification mOther;

        SpecEdit(final VisualizationSpecification other) {
            mOther = other;
        }

        private void swap() {
            final VisualizationSpecification current = mInfo.getVisualizationSpecification();
            // The copy being restored takes the current undo manager, so edits made afterwards go
            // into the same history.
            mOther.setUndoManager(current.getUndoManager());
            mInfo.getVisualization().setSpecification(mOther);
            // The state just replaced is kept, so undo and redo are the same swap.
            mOther = current;
            // Selected items belong to the replaced specification, so the selection is cleared.
            mInfo.getSelection().clear(true);
            mInfo.setChartDirt(true);
        }

        public void undo() {
            // super.undo() runs first and throws if the edit cannot be undone, before the chart
            // changes.
            super.undo();
            swap();
        }

        public void redo() {
            super.redo();
            swap();
        }
    }
}
