package com.qualara.vis.graphboard.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Implements undo actions on the VizEditorPalette.
 */
public class UndoEditingAction extends AbstractAction
{
    private VizEditorPane vizEditorPane = null;

    /**
     * This action should never be "null", we expect to create this exclusively
     * from within VizEditorPane-derived classes, so set the object variable.
     */
    public UndoEditingAction(VizEditorPane vizEditorPane)
    {
        // The pane must be non-null; it is not checked.
        this.vizEditorPane = vizEditorPane;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Passes the request to the owning pane's undo.
        vizEditorPane.undo();
    }
}
