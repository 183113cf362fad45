/*
 * Flips the legend table between shown and hidden in the custom display settings and redraws the
 * tree.
 */
package com.qualara.treemodeleditor.actions;

import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.treemodeleditor.TreeEditor;

import java.awt.event.ActionEvent;

/**
 * handles legend display
 */
public class ToggleLegendAction extends TreeEditorAction {

    /** Constructs a Toggle Legend Action. */
    public ToggleLegendAction( TreeEditor editor, String actionId ) {
        super( editor, actionId );
        configureAction( false );
    }

    /** Handles ActionEvent */
    public void actionPerformed( ActionEvent evt ) {
        ITreeDisplaySettings settings = mEditor.getModelRenderer().getTreeDisplaySettings();
        if (settings == null) {
            System.out.println("** No ITreeDisplaySettings interface! ** ");
            return;
        }
        
        if ( mActionId.equals( "Show_Legend_Menu_Item" ) ) {
            // The new state is the negation of the current one, so each matching event alternates
            // shown and hidden.
            boolean legend = settings.getCustomSettings().getLegendTableDisplayState();
            settings.getCustomSettings().showLegendTable( !legend );
            // Redraw happens only inside this branch; any other id does nothing at all.
            mEditor.getModelRenderer().redraw();
            mEditor.setNeedsRerendering( true );
        }
        
    }
}
