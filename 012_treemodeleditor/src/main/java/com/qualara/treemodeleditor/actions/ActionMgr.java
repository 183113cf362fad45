package com.qualara.treemodeleditor.actions;

import com.qualara.treemodeleditor.TreeEditor;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * The actions shared by the editor's menus, toolbar and context menu, one instance per action
 * id, so that a menu item and a toolbar button of the same id act alike.
 */
public class ActionMgr {

    /**
     * Keyed by action id; a second action with the same id replaces the first.
     */
    private final Map mActions = new HashMap();

    public ActionMgr(TreeEditor editor) {
        // Only the nine ids added here are known to getAction.
        add(new WindowAction(editor, "TreeMap_Menu_Item"));
        add(new WindowAction(editor, "SummWin_Menu_Item"));
        add(new WindowAction(editor, "PropWin_Menu_Item"));
        add(new TreeOrientAction(editor, "Top_Down_Menu_Item"));
        add(new TreeOrientAction(editor, "Left_To_Right_Menu_Item"));
        add(new TreeOrientAction(editor, "Right_To_Left_Menu_Item"));
        add(new NodeContentsAction(editor, "Table_Only_Menu_Item"));
        add(new NodeContentsAction(editor, "Chart_Only_Menu_Item"));
        add(new NodeContentsAction(editor, "Table_And_Chart_Menu_Item"));
    }

    private void add(TreeEditorAction action) {
        mActions.put(action.getActionId(), action);
    }

    /**
     * @param actionId the id of an action
     * @return the action of that id
     * @throws IllegalArgumentException for an unknown id
     */
    public TreeEditorAction getAction(String actionId) {
        TreeEditorAction action = (TreeEditorAction) mActions.get(actionId);
        // An unknown id fails at once instead of giving a menu item with no action.
        if (action == null) {
            throw new IllegalArgumentException("Unknown action: " + actionId);
        }
        return action;
    }

    /**
     * Opens or closes one of the editor's windows: the tree map, the summary or the properties.
     */
    static class WindowAction extends TreeEditorAction {

        WindowAction(TreeEditor editor, String actionId) {
            super(editor, actionId);
            configureAction(false);
        }

        /**
         * An id that is none of the three does nothing.
         */
        public void actionPerformed(ActionEvent e) {
            if (mActionId.equals("TreeMap_Menu_Item")) {
                mEditor.toggleTreeMap();
            } else if (mActionId.equals("SummWin_Menu_Item")) {
                mEditor.toggleSummaryWindow();
            } else if (mActionId.equals("PropWin_Menu_Item")) {
                mEditor.togglePropertiesWindow();
            }
        }
    }
}
