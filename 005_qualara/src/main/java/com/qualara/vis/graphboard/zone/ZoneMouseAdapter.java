/*
 * Gives zones on the graphboard mouse behaviour: drag and drop of variables between zones,
 * right-click menus, close-box clearing and tooltips. A left press on a zone gives it focus and
 * either clears it through its close box or records it as sourceZone and selects its variables.
 * Drags update the cursor and the controller's target zone, and the release applies the move, swap
 * or copy as one CompositeAction. sourceZone and dragCopy are the state carried from press through
 * drag to release, and every active release resets them along with the cursor and target.
 */
package com.qualara.vis.graphboard.zone;

import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.template.TemplateHelper;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;

import java.awt.Cursor;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

public class ZoneMouseAdapter implements MouseListener, MouseMotionListener {

    private ZoneController zoneController;
    private Graphboard graphboard;
    /**
     * Set on a left press over a zone, used during drag and release, and reset to null at the end
     * of each release while the controller is active.
     */
    private Zone sourceZone;
    /**
     * Once Ctrl is seen over the source zone during a drag this stays true until release, even if
     * Ctrl is let go.
     */
    private boolean dragCopy = false;

    public ZoneMouseAdapter(ZoneController zoneController, Graphboard graphboard) {
        this.zoneController = zoneController;
        this.graphboard = graphboard;
    }


    public void mousePressed(MouseEvent event) {
        // isInvalidButtonEvent lets through only button 1 or no button, and only when the event is
        // not a popup trigger.
        if (!controllerActived() || isInvalidButtonEvent(event)) {
            return;
        }
        Zone zone = getZone(event);
        if (zone != null) {
            // The focus index stored here is what the key adapter resolves to find the zone that
            // keyboard shortcuts act on.
            zoneController.setFocusZoneIndex(zoneController.getZoneIndex(zone));
            if (zone.getContent() != null) {
                Rectangle2D closeBox = zone.getCloseBox();
                // A press on the close box clears the zone at once and does not start a drag,
                // because sourceZone stays unset.
                if (closeBox != null && closeBox.contains(event.getPoint())) {
                    zoneController.applyAction(zone.doClear());
                } else {
                    sourceZone = zone;
                    ZoneVariable[] variables = zoneController.getVariablesOnZone(sourceZone);
                    zoneController.selected(variables);
                }

            }
            // The press is consumed whenever it lands on a zone, even an empty one, so other
            // listeners do not also handle it.
            event.consume();
        } else {
            // -1 makes the key adapter's getFocusZone return null, which switches keyboard
            // shortcuts off.
            zoneController.setFocusZoneIndex(-1);
        }
    }


    public void mouseDragged(MouseEvent event) {

        if (!controllerActived() || isInvalidButtonEvent(event)) {
            return;
        }
        Zone zone = getZone(event);
        if (zone != null) {
            // While still over the source, only the cursor changes; Ctrl picks the copy cursor and
            // sets copy mode.
            if (zone == sourceZone) {
                if (event.isControlDown()) {
                    graphboard.setCursor(DragSource.DefaultCopyDrop);
                    dragCopy = true;
                } else {
                    graphboard.setCursor(DragSource.DefaultMoveDrop);
                }
            } else {
                if (sourceZone != null && sourceZone.getContent() != null) {
                    // In copy mode no source is passed, so the target is checked as if the source
                    // keeps its variables.
                    zoneController.setTargetZone(zone, dragCopy ? null : sourceZone);
                }
            }
        } else {
            // Outside every zone the target is cleared, and the source is still passed in move
            // mode.
            zoneController.setTargetZone(null, dragCopy ? null : sourceZone);
        }
        if ((sourceZone != null) && (sourceZone.getContent() != null)) {
            event.consume();
        }
    }


    /**
     * Unlike press and drag, release does not filter buttons, so the reset at the end runs after
     * any button while the controller is active.
     */
    public void mouseReleased(MouseEvent event) {
        if (!zoneController.isActive()) {
            return;
        }
        if(event.getButton() == MouseEvent.BUTTON3) {
            Zone zone = zoneController.getZone(event.getPoint());
            if(zone != null) {
                if(zone instanceof ZoneDimension && ((ZoneDimension)zone).getVariableSpecification() instanceof ExpressionVariableSpecification) {
                    return;//不响应鼠标右键
                }
                new ZonePopupMenu(zoneController, zone).show(event.getComponent(), event.getX(), event.getY());
                event.consume();
            }
        }
        if ((sourceZone != null) && (sourceZone.getContent() != null)) {
            Zone targetZone = getZone(event);
            if (targetZone == null) {
                // Releasing a moved variable outside all zones removes it from the source; in copy
                // mode nothing happens.
                if (!dragCopy) {
                    zoneController.applyAction(sourceZone.doClear());
                }
            } else {
                ZoneVariable[] onSourceZone = zoneController.getVariablesOnZone(sourceZone);
                ZoneVariable[] onTargetZone = zoneController.getVariablesOnZone(targetZone);
                // Releasing on the source itself does nothing; canDrop gets a null source in copy
                // mode, matching what the drag feedback used.
                if (targetZone != sourceZone && targetZone.canDrop(onSourceZone, dragCopy ? null : sourceZone)) {
                    List<SpecificationAction> actions = new LinkedList<SpecificationAction>();
                    // Empty target: a move clears the source and drops into the target, and a copy
                    // only drops. Occupied target: a move swaps, with the source receiving the
                    // target's variables and the target the source's. A copy only drops onto the
                    // target.
                    if (onTargetZone.length == 0) {
                        if (!dragCopy) {
                            actions.add(sourceZone.doClear());
                        }
                        actions.add(targetZone.variableDropped(onSourceZone));
                    } else {
                        if (!dragCopy) {
                            actions.add(sourceZone.variableDropped(onTargetZone));
                            actions.add(targetZone.variableDropped(onSourceZone));
                        } else {
                            actions.add(targetZone.variableDropped(onSourceZone));
                        }
                    }
                    // Wrapping the steps in one CompositeAction lets the controller apply a move
                    // or swap as a single action.
                    zoneController.applyAction(new CompositeAction(actions.toArray(new SpecificationAction[actions.size()])));
                }
                // Consumed whenever the release lands on a zone, even when canDrop rejected the
                // drop.
                event.consume();
            }
        }
        graphboard.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        dragCopy = false;
        sourceZone = null;
        zoneController.setTargetZone(null, null);
    }


    public void mouseClicked(MouseEvent event) {
    }


    public void mouseEntered(MouseEvent event) {
    }


    public void mouseExited(MouseEvent event) {
    }


    /**
     * The tooltip shows the hovered zone's content as multi-line text and is cleared over empty
     * zones or outside zones.
     */
    public void mouseMoved(MouseEvent event) {
        if (!zoneController.isActive()) {
            return;
        }
        Zone zone = getZone(event);
        if (null != zone && null != zone.getContent()) {
            zoneController.getVisualizationComponent().getOverlay().setToolTipText(TemplateHelper.getMultiLineNameText(zone.getContent()));
            event.consume();
        } else {
            zoneController.getVisualizationComponent().getOverlay().setToolTipText(null);
        }
    }

    private Zone getZone(MouseEvent event) {
        return zoneController.getZone(event.getPoint());
    }

    /**
     * getButton above BUTTON1 rejects the middle and right buttons; popup triggers are rejected as
     * well because the right-click menu is handled on release.
     */
    private boolean isInvalidButtonEvent(MouseEvent event) {
        return event.getButton() > MouseEvent.BUTTON1 || event.isPopupTrigger();
    }

    private boolean controllerActived() {
        return zoneController.isActive();
    }

}
