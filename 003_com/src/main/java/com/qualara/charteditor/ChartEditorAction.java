package com.qualara.charteditor;

import com.qualara.charteditor.events.MenuItemEvent;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * A command of the chart editor's menus and tool bars. Performing it sends a MenuItemEvent with
 * its menu id and action id to the editor's event scheduler.
 */
public class ChartEditorAction extends AbstractAction {

    private final EditorInfo mInfo;
    private final String mActionId;
    private final int mMenuId;

    public ChartEditorAction(final EditorInfo info, final String actionId, final int menuId) {
        // Until configureAction is called, the name shown is the bare action id.
        super(actionId);
        mInfo = info;
        mActionId = actionId;
        mMenuId = menuId;
        // The action command is the action id, so the ActionEvent of any button or menu item built
        // on this action carries the id.
        putValue(Action.ACTION_COMMAND_KEY, actionId);
    }

    public String getActionId() {
        return mActionId;
    }

    public int getMenuId() {
        return mMenuId;
    }

    /**
     * Sets the action's name, tooltip and mnemonic from the labels bundle, and its tool bar icon
     * when it has one.
     */
    public void configureAction(final boolean withIcon) {
        putValue(Action.NAME, UILocale.getActionLabel(mActionId));
        putValue(Action.SHORT_DESCRIPTION, UILocale.getTooltip(mActionId));
        final Integer key = UILocale.getAccessKey(mActionId);
        if (key != null) {
            putValue(Action.MNEMONIC_KEY, key);
        }
        if (withIcon) {
            final URL url = UILocale.getImageURL(mActionId);
            if (url != null) {
                putValue(Action.SMALL_ICON, new ImageIcon(url));
            }
        }
    }

    /**
     * As configureAction, for the context menu named: the entry "actionId_menu" of the labels
     * bundle, where there is one, names the action in that menu.
     */
    public void configureActionEx(final boolean withIcon, final String menu) {
        configureAction(withIcon);
        if (menu != null && menu.length() > 0) {
            final String key = mActionId + "_" + menu;
            final String label = UILocale.getLabel(key);
            // A label equal to its key counts as no entry, so the name set by configureAction
            // stays.
            if (!label.equals(key)) {
                putValue(Action.NAME, label);
            }
        }
    }

    public void actionPerformed(final ActionEvent e) {
        // With no event scheduler set yet, performing the action does nothing.
        if (mInfo.getEventScheduler() != null) {
            mInfo.getEventScheduler().actionPerformed(new MenuItemEvent(this, mMenuId, mActionId));
        }
    }
}
