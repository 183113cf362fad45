/*
 * Ties the frame's switch between small and large toolbar icons to an action set up from its id's
 * resources, without an icon of its own.
 */
package com.qualara.treemodeleditor.actions;

import com.qualara.treemodeleditor.TreeEditor;

import java.awt.event.ActionEvent;

/**
 * Switches the toolbar between small and large icons.
 */
public class LargeIconsAction extends TreeEditorAction {

    public LargeIconsAction(TreeEditor editor, String actionId) {
        super(editor, actionId);
        configureAction(false);
    }

    public void actionPerformed(ActionEvent e) {
        mEditor.getFrame().toggleLargeToolbarIcons();
    }
}
