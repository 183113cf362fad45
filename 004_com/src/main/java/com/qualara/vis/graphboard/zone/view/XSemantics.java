package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.zone.model.XModel;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;

import java.util.Collections;
import java.util.List;

/**
 * Implements the business logic for X moving and drag away.
 *
 */
final class XSemantics {
	
	/**
	 * Reference to the ZoneController; this is the model
	 * altered to represent the drag outcome.
	 */
    private final ZoneController zoneController;
    
    /**
     * The reference to the XCursorListener used to direct mouse cursor
     * appearance.
     */
    private final XCursorListener cursorListener;
    
    /**
     * Internal constant for dragging.
     */
    private static final boolean DRAGGING = true;
    
    /**
     * Creates a new XSemantics for the associated editor. The Graphboard
     * instance is needed to give the cursorListener access to modify the
     * mouse cursor.
     * @param controller cannot be null.
     * @param graphboard cannot be null.
     */
    XSemantics(ZoneController controller, Graphboard graphboard) {
        // Clearing the state here calls into the controller, so the controller must already be
        // usable when this is built.
        this.zoneController = controller;
        this.cursorListener = new XCursorListener(graphboard);
        this.clearDragState();
    }
    
    /**
     * Called after a drag and drop from one X variable to another X variable.
     * @param source specifies the zone where dragging started.
     * @param target specifies the zone where dragging ended.
     * @param copy if true, then a copy rather than a move occurred.
     */
    void dragCompleted(Zone<?> source, Zone<?> target, boolean copy) {
        try {
        	// If the swap or apply throws, the finally block still resets selection, target and
        	// cursor before the exception leaves.
        	final SpecificationAction action = XModel.executeSwap(source, target, copy);
            this.zoneController.applyAction(action);
        } finally {
            // Must be cleared for future drags; the left over drag state is wrong.
            clearDragState();
        }
    }

    /**
     * Called after a drag and drop from an X variable away.
     * @param source specifies the original source zone.
     * @param copy if true, then a copy rather than a move occurred.
     */
    void dragAway(Zone<?> source, boolean copy) {
        try {
        	final SpecificationAction action = XModel.dragAway(source, copy);
        	this.zoneController.applyAction(action);
        } finally {
            // Must be cleared for future drags; the left over drag state is wrong.
            clearDragState();
        }
    }

    /**
     * Completes the press event by setting the cursor.
     * @param zone cannot be null, but may be either X or not.
     * @param copy if true, then a copy.
     */
    void mousePressedInZone(Zone<?> zone, boolean copy) {
    	// Update cursor.
    	cursorListener.refreshCursor(DRAGGING, copy);
    	
    	// Set selection.
        ZoneVariable selection = zone.getZoneModel().getValue();
        // The pressed zone's single value becomes the selection, even if that value is null.
        this.zoneController.setSelected(Collections.singletonList(selection));
        
        // Set the drag source zone as selected.
        this.zoneController.setTargetZone(null, zone);
    }
    
    /**
     * Called when the 'close' mark is clicked. Removes the component on the 
     * zone.
     */
    void zoneClose(Zone<?> zone) {
    	assert zone != null;
    	// Dropping null clears the variable from the zone.
    	final SpecificationAction action = zone.getZoneModel().dropVariable(null);
    	this.zoneController.applyAction(action);
    }

    /**
     * Completes a drag event by updating the drag mode destinations.
     * @param out specifies the zone currently under the mouse.
     * @param base specifies the zone where dragging began.
     * @param copy if true, then a copy.
     */
    void mouseDragged(Zone<?> out, Zone<?> base, boolean copy) {
        if (out == base) {
            // Hovering over the start zone shows no target, since dropping there does nothing.
            out = null;
        }
        if (copy) {
            // A copy leaves the source in place, so it is not shown as a source being emptied.
            base = null;
        }
        this.zoneController.setTargetZone(out, base);
    	cursorListener.refreshCursor(DRAGGING, copy);
    }

    /**
     * Resets the drag state to an empty selection.
     */
    void clearDragState() {
    	List<? extends ZoneVariable> list = Collections.emptyList();
        this.zoneController.setSelected(list);
        this.zoneController.setTargetZone(null, null);
        this.cursorListener.clearDragState();
    }

}
