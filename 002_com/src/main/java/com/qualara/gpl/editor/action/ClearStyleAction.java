/*
 * Clears the model's style sheet by passing null to setStyleSheet whenever this "Clear Style"
 * action fires, whatever the event carries.
 */
package com.qualara.gpl.editor.action;

import com.qualara.gpl.editor.EditorModel;
import com.qualara.gpl.editor.StyleAction;

import java.awt.event.ActionEvent;

public class ClearStyleAction extends StyleAction
{
    public ClearStyleAction(EditorModel editorModel)
    {
        super("Clear Style",
              editorModel);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        editorModel.setStyleSheet(null);
    }

}
