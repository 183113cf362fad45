/*
 * Turns keyboard input into edits on the zone that currently has focus in the ZoneController.
 * Every key callback goes through processKeyEvent. It skips events already consumed and acts only
 * when getFocusZone turns the controller's focus index into a zone. getAction then maps the key to
 * a new action object: the context-menu key opens the zone popup, Ctrl+C, Ctrl+X and Ctrl+V copy,
 * cut and paste on key press, and a typed delete character clears the zone. The action runs at
 * once and the key event is consumed. Each action returns early while the controller is inactive.
 */
package com.qualara.vis.graphboard.zone;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;

public class ZoneKeyAdapter implements KeyListener {

    private ZoneController zoneController;

    public ZoneKeyAdapter(ZoneController zoneController) {
        this.zoneController = zoneController;
    }

    public void keyPressed(KeyEvent e) {
        processKeyEvent(e, KeyType.KEYPRESSED);
    }

    public void keyReleased(KeyEvent e) {
        processKeyEvent(e, KeyType.KEYRELEASED);
    }

    public void keyTyped(KeyEvent e) {
        processKeyEvent(e, KeyType.KEYTYPED);
    }


    /**
     * The key event is consumed only when an action matched, so unmapped keys keep travelling to
     * other listeners, and an event some earlier listener consumed is left alone.
     */
    private void processKeyEvent(KeyEvent e, KeyType type) {
        if (e.isConsumed()) {
            return;
        }
        if (getFocusZone() != null) {
            AbstractAction action = getAction(e, type);
            if (action != null) {
                // None of the actions below read their ActionEvent, so null is passed instead of
                // building one.
                action.actionPerformed(null);
                e.consume();
            }
        }
    }

    /**
     * Key-released events never map to an action. Only isControlDown is checked, so Ctrl+Shift+C
     * still counts as copy.
     */
    private AbstractAction getAction(KeyEvent keyEvent, KeyType type) {
        if (type == KeyType.KEYPRESSED) {
            if (keyEvent.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
                return new ShowMenuAction();
            }
            if (keyEvent.getKeyCode() == KeyEvent.VK_C && keyEvent.isControlDown()) {
                return new CopyVariableAction();
            }
            if (keyEvent.getKeyCode() == KeyEvent.VK_X && keyEvent.isControlDown()) {
                return new CutVariableAction();
            }
            if (keyEvent.getKeyCode() == KeyEvent.VK_V && keyEvent.isControlDown()) {
                return new PasteVariableAction();
            }
        } else if (type == KeyType.KEYTYPED) {
            // Key-typed events carry a character rather than a key code, so the typed character is
            // compared against the delete constant.
            if (keyEvent.getKeyChar() == KeyEvent.VK_DELETE) {
                return new DeleteVariableAction();
            }
        }
        return null;
    }

    /**
     * The focus index must lie in [0, size-1]; the mouse adapter stores -1 for "no focus". For
     * example, with 3 zones an index of 3 or -1 gives null. The collection is turned into an array
     * to reach the element by position, so position follows the collection's iteration order.
     */
    private Zone getFocusZone() {
        if (zoneController.getFocusZoneIndex() >= 0
                && zoneController.getFocusZoneIndex() <= zoneController.getAllZones().size() - 1) {
            return (Zone) zoneController.getAllZones().toArray()[zoneController.getFocusZoneIndex()];
        }
        return null;
    }


    /**
     * Copying only hands the zone's variables to controller.selected and leaves the zone
     * unchanged; paste later reads them back through getVariables.
     */
    class CopyVariableAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            if (!zoneController.isActive()) {
                return;
            }
            zoneController.selected(zoneController.getVariablesOnZone(getFocusZone()));
        }
    }

    /**
     * An empty selection makes paste act like delete and clear the zone; otherwise the selected
     * variables are dropped onto the focused zone.
     */
    class PasteVariableAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            if (!zoneController.isActive()) {
                return;
            }
            if (0 == zoneController.getVariables().length) {
                zoneController.applyAction(getFocusZone().doClear());
            } else {
                zoneController.applyAction(getFocusZone().variableDropped(zoneController.getVariables()));
            }
        }
    }

    class CutVariableAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            if (!zoneController.isActive()) {
                return;
            }
            // Selecting must come before clearing, otherwise the selection would be taken from an
            // already emptied zone and paste would have nothing to put back.
            zoneController.selected(zoneController.getVariablesOnZone(getFocusZone()));
            zoneController.applyAction(getFocusZone().doClear());
        }
    }

    class DeleteVariableAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            if (!zoneController.isActive()) {
                return;
            }
            zoneController.applyAction(getFocusZone().doClear());
        }
    }

    /**
     * The menu opens at the bottom-right corner of the zone's bounds, e.g. bounds x=10, y=20,
     * width=100, height=30 place it at (110, 50) in the visualization component.
     */
    class ShowMenuAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            if (!zoneController.isActive()) {
                return;
            }
            Zone zone = getFocusZone();
            ZonePopupMenu popupMenu = new ZonePopupMenu(zoneController, zone);
            Rectangle rectangle = zone.getLocation().getBounds();
            popupMenu.show(zoneController.getVisualizationComponent().getJComponent(), rectangle.x + rectangle.width,
                    rectangle.y + rectangle.height);
        }
    }

    /**
     * Tells processKeyEvent which of the three listener callbacks delivered the event, since only
     * press and typed events map to actions.
     */
    private enum KeyType {
        KEYPRESSED, KEYRELEASED, KEYTYPED
    }
}
