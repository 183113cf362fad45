/*
 * Loads a style sheet chosen in a StyleSheetChooser. The file's contents are read with
 * EditorModel.readFile and stored in the model through setStyleSheet. A cancelled dialog leaves
 * the style sheet as it was, and so does a failed read.
 */
package com.qualara.gpl.editor.action;

import com.qualara.gpl.editor.EditorModel;
import com.qualara.gpl.editor.StyleAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * An action to load a style sheet file into the model.
 */
public class OpenStyleAction extends StyleAction
{
    private final File defaultDirectory;

    private final Component parentComponent;

    public OpenStyleAction(EditorModel editorModel,
                           File defaultDirectory,
                           Component parentComponent)
    {
        super("Open Style...",
              editorModel);
        this.parentComponent = parentComponent;
        this.defaultDirectory = defaultDirectory;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // The chooser preselects the model's current file from getFile, and its approveSelection
        // appends ".vizstyle" to a typed name.
        final JFileChooser fileChooser =
            new StyleSheetChooser(editorModel,
                                  defaultDirectory);
        final int returnVal = fileChooser.showOpenDialog(parentComponent);

        if (returnVal != JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        final File file = fileChooser.getSelectedFile();
        if (file != null)
        {
            try
            {
                // If readFile throws, setStyleSheet is never reached and the stack trace goes to
                // standard error.
                editorModel.setStyleSheet(EditorModel.readFile(file));
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }
}
