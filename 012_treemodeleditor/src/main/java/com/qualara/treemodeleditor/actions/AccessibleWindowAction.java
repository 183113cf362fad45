/*
 * Ties the editor's accessible-window toggle to an action whose text, tooltip, mnemonic and
 * accelerator come from its id's resources, with no icon.
 */
package com.qualara.treemodeleditor.actions;

import com.qualara.treemodeleditor.TreeEditor;

import java.awt.event.ActionEvent;

/**
 * Opens or closes the accessible tree map window.
 */
public class AccessibleWindowAction extends TreeEditorAction {

    public AccessibleWindowAction(TreeEditor editor, String actionId) {
        super(editor, actionId);
        configureAction(false);
    }

    public void actionPerformed(ActionEvent e) {
        mEditor.toggleAccessibleWindow();
    }
}
