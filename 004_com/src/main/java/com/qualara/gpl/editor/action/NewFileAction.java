/*
 * Menu action labelled "New File" that starts a new document by setting the editor model's file to
 * null.
 */
package com.qualara.gpl.editor.action;

import com.qualara.gpl.editor.EditorModel;
import com.qualara.gpl.editor.FileAction;

import java.awt.event.ActionEvent;

public final class NewFileAction extends FileAction {
		
	public NewFileAction( EditorModel editorModel) {
		super("New File", editorModel);
	}

	public void actionPerformed(ActionEvent e) {
		editorModel.setFile( null);
	}

}
