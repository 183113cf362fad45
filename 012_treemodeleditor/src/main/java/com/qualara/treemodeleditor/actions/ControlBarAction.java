/*
 * One class serves two ids, and actionPerformed picks by id which bar of the frame to toggle.
 * Resources are set without an icon.
 */
package com.qualara.treemodeleditor.actions;

import com.qualara.treemodeleditor.EditorFrame;
import com.qualara.treemodeleditor.TreeEditor;

import java.awt.event.ActionEvent;

/**
 * Shows or hides the format toolbar or the status bar.
 */
public class ControlBarAction extends TreeEditorAction {

    public ControlBarAction(TreeEditor editor, String actionId) {
        super(editor, actionId);
        configureAction(false);
    }

    public void actionPerformed(ActionEvent e) {
        // An id matching neither string does nothing when performed.
        if (mActionId.equals("Toolbar_Menu_Item")) {
            mEditor.getFrame().toggleToolBarViewState(EditorFrame.FORMAT_TOOLBAR);
        } else if (mActionId.equals("Status_Bar_Menu_Item")) {
            mEditor.getFrame().toggleStatusBarViewState();
        }
    }
}
