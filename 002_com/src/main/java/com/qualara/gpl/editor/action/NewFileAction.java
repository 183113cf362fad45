package com.qualara.gpl.editor.action;

import com.qualara.gpl.editor.EditorModel;
import com.qualara.gpl.editor.FileAction;

import java.awt.event.ActionEvent;

/**
 * An action to "open" a new model to a specification file.
 */
public final class NewFileAction extends FileAction
{

    /**
     * Initialize.
     * 
     * @param editorModel to open new specification in
     */
    public NewFileAction(EditorModel editorModel)
    {
        super("New File",
              editorModel);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // A null file means a new, unnamed specification rather than one read from disk.
        editorModel.setFile(null);
    }
}
