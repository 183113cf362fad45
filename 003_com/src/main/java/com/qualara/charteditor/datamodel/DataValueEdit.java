/*
 * Changes one cell of a column array as soon as it is built, and registers itself with the
 * editor's undo manager if there is one. undo and redo write the old or new value back into the
 * same array and mark both data and chart dirty. die drops the array and editor references.
 */
package com.qualara.charteditor.datamodel;

import com.qualara.charteditor.EditorInfo;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Undoable edit of one value of a column of an embedded source. It is applied when it is made.
 */
public class DataValueEdit extends AbstractUndoableEdit {

    private EditorInfo mEditorInfo;
    private Object[] mColumn;
    private final int mRow;
    private final Object mOldValue;
    private final Object mNewValue;

    public DataValueEdit(final EditorInfo ei, final Object[] column, final int row, final String value) {
        mEditorInfo = ei;
        mColumn = column;
        mRow = row;
        // The old value must be read before the cell is overwritten two lines below.
        mOldValue = column[row];
        mNewValue = value;
        column[row] = value;
        mEditorInfo.setDataDirty(true);
        // Without an undo manager the change still takes effect but cannot be undone.
        if (mEditorInfo.getUndoManager() != null) {
            mEditorInfo.getUndoManager().addEdit(this);
        }
    }

    public void undo() {
        super.undo();
        mColumn[mRow] = mOldValue;
        mEditorInfo.setDataDirty(true);
        mEditorInfo.setChartDirt(true);
    }

    public void redo() {
        super.redo();
        mColumn[mRow] = mNewValue;
        mEditorInfo.setDataDirty(true);
        mEditorInfo.setChartDirt(true);
    }

    /**
     * After die the edit holds no array or editor, so undo or redo on it would fail.
     */
    public void die() {
        super.die();
        mEditorInfo = null;
        mColumn = null;
    }
}
