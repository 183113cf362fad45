package com.qualara.vis.graphboard.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Implements redo actions on the VizEditorPalette.
 */
public class RedoEditingAction extends AbstractAction
{
    private VizEditorPane vizEditorPane = null;

    /**
     * This action should never be "null", we expect to create this exclusively
     * from within VizEditorPane-derived classes, so set the object variable.
     */
    public RedoEditingAction(VizEditorPane vizEditorPane)
    {
        // The pane must be non-null; it is not checked.
        this.vizEditorPane = vizEditorPane;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Passes the request to the owning pane's redo.
        vizEditorPane.redo();
    }
}
