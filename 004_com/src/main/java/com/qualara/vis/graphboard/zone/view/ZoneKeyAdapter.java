/*
 * Maps keys pressed while a zone has focus to edits of that zone: the context-menu key shows the
 * zone popup, Ctrl+C, Ctrl+X and Ctrl+V copy, cut and paste the zone's variable, and a typed
 * delete character clears it. All three listener methods feed one dispatcher, which ignores
 * consumed events and events that arrive with no focus zone. It builds a fresh action, runs it
 * with a null event and consumes the key. Every action returns early when the controller is
 * inactive. Zone changes go through the model's dropVariable, whose result is passed to
 * applyAction.
 */
package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.graphboard.zone.model.ZoneModel;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;

import javax.swing.AbstractAction;

final class ZoneKeyAdapter implements KeyListener {
    /**
     * Pastes by dropping the controller's current value into the focused zone.
     */
    private final class PasteVariableAction extends AbstractAction {
        public void actionPerformed(ActionEvent actionEvent) {
            if (!zoneController.isActive())
                return;
            ZoneVariable value = zoneController.getValue();
            zoneController.applyAction(getFocusZoneModel().dropVariable(value));
        }
    }

    /**
     * The value is put in the selection first, while it is still in the zone; dropping null then
     * empties the zone.
     */
    private final class CutVariableAction extends AbstractAction {
        public void actionPerformed(ActionEvent actionEvent) {
            if (!zoneController.isActive())
                return;
            zoneController.setSelected(Arrays.asList(getFocusZoneModel().getValue()));
            zoneController.applyAction(getFocusZoneModel().dropVariable(null));
        }
    }

    /**
     * Copy only sets the controller's selection to a one-element list of the zone's value; the
     * zone itself is unchanged.
     */
    private final class CopyVariableAction extends AbstractAction {
        public void actionPerformed(ActionEvent actionEvent) {
            if (!zoneController.isActive())
                return;
            zoneController.setSelected(Arrays.asList(getFocusZoneModel().getValue()));
        }
    }

    private final class DeleteVariableAction extends AbstractAction {
        public void actionPerformed(ActionEvent actionEvent) {
            if (!zoneController.isActive())
                return;
            zoneController.applyAction(getFocusZoneModel().dropVariable(null));
        }
    }

    /**
     * The menu opens at the bottom-right corner of the focus zone's bounds, in the visualization
     * component's coordinates.
     */
    private final class ShowMenuAction extends AbstractAction {
        public void actionPerformed(ActionEvent actionEvent) {
            if(!zoneController.isActive())
                return;
            Zone zone = zoneController.getFocusZone();
            ZonePopupMenu menu = new ZonePopupMenu(zoneController, zone.getZoneModel());
            Rectangle bounds = zone.getLocation().getBounds();
            menu.show(zoneController.getVisualizationComponent().getJComponent(),
                bounds.x + bounds.width, bounds.y + bounds.height);
        }
    }

    /**
     * Records which listener method fired: shortcuts match key codes on press, while delete
     * matches the typed character.
     */
    private enum KeyType {
        KEYPRESSED, KEYRELEASED, KEYTYPED
    }

    private final ZoneController zoneController;

    public ZoneKeyAdapter(ZoneController zoneController) {
        this.zoneController = zoneController;
    }

    public void keyPressed(KeyEvent keyEvent) {
        processKeyEvent(keyEvent, KeyType.KEYPRESSED);
    }

    public void keyReleased(KeyEvent keyEvent) {
        processKeyEvent(keyEvent, KeyType.KEYRELEASED);
    }

    public void keyTyped(KeyEvent keyEvent) {
        processKeyEvent(keyEvent, KeyType.KEYTYPED);
    }

    private void processKeyEvent(KeyEvent keyEvent, KeyType keyType) {
        // Events that another listener already consumed are skipped so that one key does not act
        // twice.
        if(keyEvent.isConsumed())
            return;
        if(zoneController.getFocusZone() != null) {
            AbstractAction action = getAction(keyEvent, keyType);
            if(action!=null){
            	// None of the actions reads its event, so null is passed; the key is consumed only
            	// when an action matched.
            	action.actionPerformed(null);
                keyEvent.consume();
            }
        }
    }

    /**
     * Returns a new action or null. Example: a Ctrl+X press gives CutVariableAction, while a plain
     * X press, the release or a typed 'x' all give null.
     */
    private AbstractAction getAction(KeyEvent keyEvent, KeyType keyType) {
        if (keyType == KeyType.KEYPRESSED) {
            if (keyEvent.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
                return new ShowMenuAction();
            } else if (keyEvent.getKeyCode() == KeyEvent.VK_C && keyEvent.isControlDown()){
                return new CopyVariableAction();
            } else if (keyEvent.getKeyCode() == KeyEvent.VK_X  && keyEvent.isControlDown()){
                return new CutVariableAction();
            } else if (keyEvent.getKeyCode() == KeyEvent.VK_V  && keyEvent.isControlDown()){
                return new PasteVariableAction();
            }
        } else if (keyType == KeyType.KEYTYPED) {
            // Delete is matched on keyTyped by its character, 0x7F, not by a key code.
            if (keyEvent.getKeyChar() == '\u007f')
                return new DeleteVariableAction();
        }
        return null;
    }

    /**
     * Requires a focus zone; processKeyEvent checks this before any action runs.
     */
    private ZoneModel getFocusZoneModel() {
        return zoneController.getFocusZone().getZoneModel();
    }
}
