/*
 * Toggles the dominant-category highlight paint in the tree display settings between fully
 * transparent and fully opaque, keeping its color, then has the renderer redraw and flags the
 * editor for rerendering.
 */
package com.qualara.treemodeleditor.actions;

import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.treemodeleditor.TreeEditor;

import java.awt.Color;
import java.awt.event.ActionEvent;

/**
 * Handles dominant category highlighting.
 */
public class HighlightDominantAction extends TreeEditorAction {

    /** Constructs a Highlight Dominant Action. */
    public HighlightDominantAction( TreeEditor editor, String actionId ) {
        super( editor, actionId );
        configureAction( false );
    }

    /** Handles ActionEvent */
    public void actionPerformed( ActionEvent evt ) {
        ITreeDisplaySettings settings = mEditor.getModelRenderer().getTreeDisplaySettings();
        // Without display settings there is nothing to change, so the event is dropped after a
        // console note.
        if (settings == null) {
            System.out.println("** No ITreeDisplaySettings interface! ** ");
            return;
        }

        if ( mActionId.equals( "Hilite_Predicted_Menu_Item" ) ) {
            // The stored paint must be a Color, or this cast throws ClassCastException.
            Color paint = (Color)settings.getDominantCategoryHighlightPaint();
            // Any nonzero alpha counts as visible: alpha 0 becomes 255 (opaque), while 255 or a
            // partial 128 both become 0 (hidden).
            int alpha = paint.getAlpha() == 0 ? 0xff : 0;
            paint = new Color(paint.getRed(), paint.getGreen(), paint.getBlue(), alpha);
            settings.setDominantCategoryHighlightPaint(paint);
            mEditor.getModelRenderer().redraw();
            mEditor.setNeedsRerendering(true);
        }
    }
}
