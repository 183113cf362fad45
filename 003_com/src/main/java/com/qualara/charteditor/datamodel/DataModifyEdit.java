/*
 * Undoable change of one data cell. The constructor checks whether the column name exists in the
 * resolver and saves its previous value if it does. It then writes the new value into the source
 * found by ID and registers with the undo manager. Undo removes the column if the edit created it,
 * otherwise it restores the saved value; redo writes the new value again.
 */
package com.qualara.charteditor.datamodel;

import com.qualara.charteditor.EditorInfo;

import javax.swing.undo.AbstractUndoableEdit;

public class DataModifyEdit extends AbstractUndoableEdit {
	private EditorInfo mEditorInfo = null;
	
	private boolean mSourceCreated = false;
	
	private String mSource = null;
	private String mSourceName = null;
	private String mPreviousValue = null;
	private String mNewValue = null;
	private int mRowIndex = 0;
	
	public DataModifyEdit(EditorInfo ei, String source, String sourceName, int rowIndex, String newValue,
											String value) {
		mEditorInfo = ei;
		mSource = source;
		mSourceName = sourceName;
		mNewValue = newValue;
		mRowIndex = rowIndex;
		
		DataResolver dr = EditorInfo.getDataResolver();
		// The column counts as created when no source has this name; this choice decides what undo
		// does.
		mSourceCreated = !dr.hasSourceName(mSourceName);
		
		if(!mSourceCreated){
			mPreviousValue = dr.getValue(mSourceName, mRowIndex);
		} 
		
		// Written with notify false, as are the undo and redo writes.
		dr.setDataValueInSrc(mSource, mSourceName, mRowIndex, mNewValue,false);

		mEditorInfo.getUndoManager().addEdit(this);		
	}
	
	public void undo() {
		super.undo();
		DataResolver dr = EditorInfo.getDataResolver();
		if(mSourceCreated){
			dr.removeColumn(mSourceName);
		} else {
			dr.setDataValueInSrc(mSource, mSourceName, mRowIndex, mPreviousValue,false);
		}
	}
	
	public void redo() {
		super.redo();
		EditorInfo.getDataResolver().setDataValueInSrc(mSource, mSourceName, mRowIndex, mNewValue,false);
	}
	
	/**
	 * Clears every reference so a dead edit holds no data or editor.
	 */
	public void die() {
		super.die();
		
		mSource = null;
		mSourceCreated = false;
		mPreviousValue = null;
		mNewValue = null;
		mSourceName = null;
		mEditorInfo = null;
	}
}
