package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.template.TemplateHelper;
import com.qualara.vis.graphboard.zone.model.ZoneDimensionModel;
import com.qualara.vis.graphboard.zone.model.ZoneModel;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

/**
 * Drop and drag support.
 */
final class XZoneMouseAdapter implements MouseListener, MouseMotionListener {
    /**
     * Cannot be null.
     */
    private final ZoneController zoneController;

    /**
     * Source of a drag.
     * Used for drop.
     */
    private Zone<?> sourceZone = null;
    
    /**
     * Implements the drag and drop entry points for X.
     */
    private final XSemantics xSemantics;

    /**
     * Controller may not be  null.
     */
    XZoneMouseAdapter(ZoneController controller, Graphboard graphboard) {
        this.zoneController = controller;
        this.xSemantics = new XSemantics(controller, graphboard);
    }

    /**
     * Completes the mouse pressed event.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        // Every handler returns early while the controller is not ready, so no drag state starts
        // or changes.
        if (!this.zoneController.isReadyForEvent()) {
            return;
        }

        final Zone<?> zone = getZone(event);
        // Focus is updated before the null check, so pressing outside every zone clears focus.
        setFocusOnZone(zone);
        if (zone == null) {
            return;
        }

        if (event.isPopupTrigger()) {
            // Popup trigger results in a popup.
            showPopup(zone.getZoneModel(), event);
        } else if (event.getButton() == MouseEvent.BUTTON1 && !inCloseBox(event)) {
            // Set up the starting point for a drag.
        	this.sourceZone = zone;
        	// A press on the close box starts no drag; mouseClicked handles it as a close instead.
        	this.xSemantics.mousePressedInZone(zone, isCopying(event));
        }
        event.consume();
    }

    /**
     * Completes the mouse dragged event.
     */
    @Override
    public void mouseDragged(MouseEvent event) {
        if (!this.zoneController.isReadyForEvent()) {
            return;
        }

        if (isDragging()) {
            final Zone<?> out = getZone(event);
            // out may be null when the mouse is over no zone.
            this.xSemantics.mouseDragged(out, this.sourceZone, isCopying(event));
            event.consume();
        }
    }

    /**
     * Completes drag and drop events by moving the source zone to the target.
     */
    @Override
    public void mouseReleased(MouseEvent event) {
        if (!this.zoneController.isReadyForEvent()) {
            return;
        }

        // The release may not be over a zone, so the zone may be null.
        final Zone<?> zone = this.zoneController.getZone(event.getPoint());
        if (event.isPopupTrigger()) {
            if (zone != null) {
                showPopup(zone.getZoneModel(), event);
                event.consume();
            }
        } else {
            // Complete the drag.
            if (this.isDragging()) {
                if (zone == null) {                	
                    // Dropped outside any zone.
                	this.xSemantics.dragAway(this.sourceZone, isCopying(event));
                } else if (this.sourceZone != zone) {
                	// Complete the move/copy.
                	this.xSemantics.dragCompleted(this.sourceZone, zone, isCopying(event));
                }
                
                event.consume();
            }
        }

        // Clean up.
        this.sourceZone = null;
        this.xSemantics.clearDragState();
    }

    /**
     * Sets the focus to the X/Y/Z vars that were clicked.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
        if (!this.zoneController.isReadyForEvent()) {
            return;
        }
        
        final Zone<?> zone = this.zoneController.getZone(event.getPoint());
        if (zone == null) {
            // -1 means no zone has focus.
            this.zoneController.setFocusZoneIndex(- 1);
        } else if (inCloseBox(event)) {
        	// Close is handled on click, which follows the release, so any drag state is already
        	// cleared.
        	this.xSemantics.zoneClose(zone);
            this.zoneController.setFocusZoneIndex(- 1);
            event.consume();
        } else {
        	this.zoneController.setFocusZoneIndex(this.zoneController.getZoneIndex(zone));
            event.consume();
        }
    }

    /**
     * Does nothing.
     */
    @Override
    public void mouseEntered(MouseEvent arg0) {
    }

    /**
     * Does nothing.
     */
    @Override
    public void mouseExited(MouseEvent arg0) {
    }

    /**
     * Sets the tooltip based on the hovered zone.
     */
    @Override
    public void mouseMoved(MouseEvent event) {
        if (!this.zoneController.isReadyForEvent()) {
            return;
        }

        final String tooltipText;
        Zone<?> zone = this.getZone(event);
        if (zone != null) {
            final String tooltipBase = zone.getZoneModel().getContent();
            // No tooltip is shown for a zone with no content.
            tooltipText = tooltipBase != null ? TemplateHelper.getMultiLineNameText(tooltipBase) : null;
        } else {
            tooltipText = null;
        }
        this.zoneController.getVisualizationComponent().getOverlay().setToolTipText(tooltipText);
    }

    /**
     * Returns true only if a drag was started.
     */
    private boolean isDragging() {
        return this.sourceZone != null;
    }

    /**
     * Returns the zone underneath the mouse.
     * @param event specifies the position to analyze.
     */
    private Zone<?> getZone(MouseEvent event) {
        return this.zoneController.getZone(event.getPoint());
    }

    /**
     * Returns true only if the mouse event occurred in the close box.
     * @param event specifies the position to analyze to see if its within the
     * close box or not.
     */
    private boolean inCloseBox(MouseEvent event) {
        final Zone<?> zone = this.getZone(event);
        if (zone == null) {
            return false;
        }

        // Get drawing state.
        final Rectangle2D box = zone.getCloseBox();
        // A zone with no close box never counts as a hit.
        return box == null ? false : box.contains(event.getPoint());
    }

    /**
     * Handler that sets the zone under the point as focus in the model.
     */
    private void setFocusOnZone(Zone<?> zone) {
        if (zone == null) {
            this.zoneController.setFocusZoneIndex(- 1);
        } else {
        	this.zoneController.setFocusZoneIndex(this.zoneController.getZoneIndex(zone));
        }
    }

    /**
     * Displays a popup menu for the given zone and mouse event.
     */
    private void showPopup(ZoneModel model, MouseEvent event) {
        assert model != null;
        // This check has no effect; every model gets the same popup.
        if (model instanceof ZoneDimensionModel
                && ((ZoneDimensionModel)model).getVariableSpecification() instanceof ExpressionVariableSpecification) {
        }
        new ZonePopupMenu(this.zoneController, model). 
        show(event.getComponent(), event.getX(), event.getY());
    }
    
    /**
     * Returns true only if the mouse event indicates the drag is intended
     * to be a copy.
     */
    private static boolean isCopying(MouseEvent e) {
    	// Control held means copy; this is read again on every event, so pressing or releasing
    	// Control during a drag changes the outcome.
    	return e.isControlDown();
    }

}
