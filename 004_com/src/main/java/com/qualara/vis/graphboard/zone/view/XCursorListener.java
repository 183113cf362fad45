package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.graphboard.Graphboard;

import java.awt.Cursor;
import java.awt.dnd.DragSource;

/**
 * Object to drive the X/Y cursor behavior.
 */
final class XCursorListener {
	
	/**
	 * private reference to Graphboard passed into the cursor listener;
	 * used to set the cursor.
	 */
	private final Graphboard graphboard;
	
	/**
	 * Creates a new XCursorListener.
	 * 
	 * @param graphboard is the component whose cursor is set.
	 */
	 XCursorListener(Graphboard graphboard) {
		assert graphboard != null;
		this.graphboard = graphboard;
	}
	
	/**
	 * Clears the drag state to nothing being dragged.
	 */
	 void clearDragState() {
		refreshCursor(false, false);
	}
	
    /**
     * Designates what mode we're in:
     *   <ol><li>not dragging (default cursor)</li>
     *   <li>dragging/move (move drop cursor)</li>
     *   <li>dragging/copy (copy drop cursor)</li></ol>
     */
	void refreshCursor(boolean isDragging, boolean isCopying) {
		// Copying without dragging is an invalid state.
		assert !isCopying || isDragging;
		final Cursor cursor;
		if (!isDragging) {
			// A new default cursor each time; the drag cursors are the shared DragSource
			// constants.
			cursor = new Cursor(Cursor.DEFAULT_CURSOR);
		} else if (isCopying) {
			cursor = DragSource.DefaultCopyDrop;
		} else {
			cursor = DragSource.DefaultMoveDrop;
		}
		this.graphboard.setCursor(cursor);
	}

}
