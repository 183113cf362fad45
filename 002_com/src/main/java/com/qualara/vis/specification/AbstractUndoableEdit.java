package com.qualara.vis.specification;

import com.qualara.vis.util.Copyright;

/**
 * <p>
 * Base class for undoable edits of specifications. Concrete subclasses keep whatever state is needed to reverse or repeat an edit and implement the
 * <code>undo()</code> and <code>redo()</code> methods accordingly.
 * </p>
 * 
 * <p>
 * An <code>AbstractUndoableEdit</code> may be marked for undo or for redo; these marks are only accessible within this package.
 * </p>
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Co.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Co. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Co.\r\n\r\n")
public abstract class AbstractUndoableEdit {

	/**
	 * Both marks start false and are only changed through package-private setters, so only classes
	 * in this package can mark an edit.
	 */
	private boolean undoMarked = false;

	private boolean redoMarked = false;

	/**
	 * Undo the edit represented by this object.
	 */
	public abstract void undo();

	/**
	 * Redo the edit represented by this object.
	 */
	public abstract void redo();

	/**
	 * Determine whether this <code>AbstractUndoableEdit</code> is marked for undo.
	 * 
	 * @return <code>true</code> if this undoable edit is marked for undo; <code>false</code> if not.
	 */
	boolean isUndoMarked() {
		// This flag is separate from the redo flag; nothing here prevents an edit from being
		// marked for both at once.
		return undoMarked;
	}

	/**
	 * Set whether this <code>AbstractUndoableEdit</code> is marked for undo.
	 * 
	 * @param undoMarked
	 *            <code>true</code> to mark this undoable edit for undo; <code>false</code> if not.
	 */
	void setUndoMarked(boolean undoMarked) {
		this.undoMarked = undoMarked;
	}

	/**
	 * Determine whether this <code>AbstractUndoableEdit</code> is marked for redo.
	 * 
	 * @return <code>true</code> if this undoable edit is marked for redo; <code>false</code> if not.
	 */
	boolean isRedoMarked() {
		return redoMarked;
	}

	/**
	 * Set whether this <code>AbstractUndoableEdit</code> is marked for redo.
	 * 
	 * @param redoMarked
	 *            <code>true</code> to mark this undoable edit for redo; <code>false</code> if not.
	 */
	void setRedoMarked(boolean redoMarked) {
		this.redoMarked = redoMarked;
	}
}
