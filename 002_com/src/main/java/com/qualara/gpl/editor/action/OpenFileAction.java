/*
 * Lets the user pick a .gpl file in a modal open dialog and hands the chosen file to the model
 * through setFile. Cancelling, closing or a dialog error leaves the model unchanged.
 */
package com.qualara.gpl.editor.action;

import com.qualara.gpl.editor.EditorModel;
import com.qualara.gpl.editor.FileAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

public final class OpenFileAction extends FileAction
{
    private final File defaultDirectory;

    /**
     * Passed to showOpenDialog, which positions the modal dialog relative to this component.
     */
    private final Component parentComponent;

    /**
     * Initialize.
     * 
     * @param editorModel to open specification in
     * @param defaultDirectory to search for files in
     * @param parentComponent used to popup any dialogs needed
     */
    public OpenFileAction(EditorModel editorModel,
                          File defaultDirectory,
                          Component parentComponent)
    {
        super("Open File...",
              editorModel);
        this.parentComponent = parentComponent;
        this.defaultDirectory = defaultDirectory;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // A new chooser is built on each invocation, so it always starts in defaultDirectory with
        // the model's current file preselected.
        final JFileChooser fileChooser =
            new GplFileChooser(editorModel,
                               defaultDirectory);
        final int returnVal = fileChooser.showOpenDialog(parentComponent);

        // Both CANCEL_OPTION and ERROR_OPTION end here without touching the model.
        if (returnVal != JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        final File file = fileChooser.getSelectedFile();
        editorModel.setFile(file);

    }
}
