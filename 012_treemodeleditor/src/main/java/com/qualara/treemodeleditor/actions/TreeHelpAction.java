/*
 * Opens native help for one of two menu ids through a TreeUpdater made fresh on each event.
 */
package com.qualara.treemodeleditor.actions;

import com.qualara.treemodeleditor.TreeEditor;
import com.qualara.treemodeleditor.TreeUpdater;

import java.awt.event.ActionEvent;

/**
 * Handles Model Viewer help requests.
 */
public class TreeHelpAction extends TreeEditorAction {

    /** Constructs a TreeHelpAction. */
    public TreeHelpAction( TreeEditor editor, String actionId ) {
        super( editor, actionId );
        configureAction( false );
    }

    public void actionPerformed(ActionEvent e) {
        TreeUpdater tree = new TreeUpdater();
        // Both topics pass the same first argument and differ only in the second; any other id
        // opens nothing.
        if ( mActionId == "Help_Topics_Menu_Item" ) {
            tree.getNativeHelp( 138L, 9230L );
        } else if ( mActionId == "Sum_Help_Topics_Menu_Item" ) {
            tree.getNativeHelp( 138L, 9231L );
        }
    }
}
