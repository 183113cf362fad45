/*
 * Builds the Edit menu from the shared Graphboard action set, in five separator-divided groups:
 * undo/redo, clipboard and deletion, stylesheet handling, hiding and restoring data, and size
 * adjustment. Each item goes through addAction, which wraps a shared action in a JMenuItem and
 * then applies an optional label, icon, mnemonic and accelerator.
 */
package com.qualara.vis.graphboard.menu.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.menu.WorkbenchMenu;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class EditMenu extends WorkbenchMenu {
    public EditMenu(Graphboard graphboard, WorkbenchTemplateBuilder builder) {
        super("edit", KeyEvent.VK_F, graphboard, builder);
    }

    protected void build() {
        // The menu's own mnemonic is set here to E, while the constructor passes VK_F to the
        // superclass.
        setMnemonic(KeyEvent.VK_E);
        GraphboardSwingActions actions = graphboard.getSwingActions();
        // Every call passes 0 as the last argument, so each accelerator uses only the platform
        // menu-shortcut modifier (e.g. Ctrl+Z on most desktops).
        addAction(actions.UNDO, null, false, KeyEvent.VK_U, KeyEvent.VK_Z, 0);
        addAction(actions.REDO, null, false, KeyEvent.VK_R, KeyEvent.VK_Y, 0);
        addSeparator();
        // Only the three text clipboard items ask for an icon, and they replace the action's label
        // with a localized one.
        addAction(actions.CUT_TEXT, GraphboardInternationalization.getLocalizedMessage("cut"), true, KeyEvent.VK_T, KeyEvent.VK_X, 0);
        addAction(actions.COPY_TEXT, GraphboardInternationalization.getLocalizedMessage("copy"), true, KeyEvent.VK_C, KeyEvent.VK_C, 0);
        addAction(actions.PASTE_TEXT, GraphboardInternationalization.getLocalizedMessage("paste"), true, KeyEvent.VK_P, KeyEvent.VK_V, 0);
        // Delete uses VK_DELETE as its mnemonic and gets no accelerator, because keyEvent is 0.
        addAction(actions.DELETE_SELECTED, null, false, KeyEvent.VK_DELETE, 0, 0);
        addAction(actions.COPY_GRAPH, null, false, KeyEvent.VK_V, 0, 0);
        // The label is localized, but there is no icon and no accelerator.
        addAction(actions.COPY_GRAPH_DATA, GraphboardInternationalization.getLocalizedMessage("copyGraphData"), false, KeyEvent.VK_D, 0, 0);
        addAction(actions.COPY_ALL_TO_CLIPBOARD, null, false, 0, 0, 0);
        addSeparator();
        addAction(actions.SWITCH_STYLESHEET, null, false, KeyEvent.VK_W, 0, 0);
        addAction(actions.REVERT_TO_DEFAULT_STYLE, null, false, 0, 0, 0);
        addAction(actions.REVERT_TO_LAST_GPL, null, false, 0, 0, 0);
        addSeparator();
        addAction(actions.HIDE_TARGET, null, false, KeyEvent.VK_H, 0, 0);
        addAction(actions.SHOW_ALL_HIDDEN, null, false, 0, 0, 0);
        addAction(actions.DELETE_HIDDEN, null, false, 0, 0, 0);
        addAction(actions.RESTORE_ALL_DATA, null, false, 0, 0, 0);
        addSeparator();
        addAction(actions.ADD_PADDING, null, false, 0, 0, 0);
        addAction(actions.MAXIMIZE_SIZE, null, false, 0, 0, 0);

    }

    /**
     * Zero in mnemonic or keyEvent means "none", and a null labelText keeps the text the item
     * takes from the action. The modifier mask is MENU_SHORTCUT plus shiftModifiers, so the extra
     * bits must not overlap the shortcut bit.
     */
    private void addAction(Action action, String labelText, boolean icon, int mnemonic, int keyEvent, int shiftModifiers) {
        JMenuItem item = new JMenuItem(action);
        if (labelText != null) {
            item.setText(labelText);
        }
        if (icon) {
            // The icon name is the action's NAME in lower case, so a NAME of "Cut" looks up "cut".
            item.setIcon(graphboard.getSwingActions().getGifIcon(action.getValue(Action.NAME).toString().toLowerCase()));
        }
        if (mnemonic != 0) {
            item.setMnemonic(mnemonic);
        }
        if (keyEvent != 0) {
            item.setAccelerator(KeyStroke.getKeyStroke(keyEvent, GraphboardSwingActions.MENU_SHORTCUT + shiftModifiers));
        }
        add(item);
    }
}
