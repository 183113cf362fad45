/*
 * Switches the tree view among table only, chart only, or table plus chart according to the menu
 * id, marks the matching frame menu item, then redraws and flags the editor for rerendering.
 */
package com.qualara.treemodeleditor.actions;

import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.treemodeleditor.EditorFrame;
import com.qualara.treemodeleditor.TreeEditor;

import java.awt.event.ActionEvent;

/**
 * Handles node content actions (tree content types).
 */
public class NodeContentsAction extends TreeEditorAction {

    /** Constructs a Node Contents Action. */
    public NodeContentsAction( TreeEditor editor, String actionId ) {
        super( editor, actionId );
        configureAction( false );
    }

    /** Handles ActionEvent */
    public void actionPerformed( ActionEvent evt ) {
        ITreeDisplaySettings settings = mEditor.getModelRenderer().getTreeDisplaySettings();
        // Missing settings end the event before any menu state or redraw is touched.
        if (settings == null) {
            System.out.println("** No ITreeDisplaySettings interface! ** ");
            return;
        }
        
        EditorFrame frame = mEditor.getFrame();
        // Each id sets one view type constant and marks its own menu item as selected; the frame
        // calls only set the chosen item to true.
        if ( mActionId.equals( "Table_Only_Menu_Item" ) ) {
            settings.setViewType( ITreeDisplaySettings.VIEW_TABLE ); // table only
            frame.setTableOnlyItemState( true );

        } else if ( mActionId.equals( "Chart_Only_Menu_Item" ) ) {
            settings.setViewType( ITreeDisplaySettings.VIEW_CHART ); // chart only
            frame.setChartOnlyItemState( true );

        } else if ( mActionId.equals( "Table_And_Chart_Menu_Item" ) ) {
            settings.setViewType( ITreeDisplaySettings.VIEW_TABLE_AND_CHART ); // table and chart
            frame.setTableChartItemState( true );
        }

        // This runs even for an unmatched id, so an unknown id still causes a redraw with
        // unchanged settings.
        mEditor.getModelRenderer().redraw();
        mEditor.setNeedsRerendering( true );
    }
}
