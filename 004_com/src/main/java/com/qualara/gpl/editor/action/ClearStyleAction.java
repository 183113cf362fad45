/*
 * Menu action labelled "Clear Style" that removes the editor model's style sheet by setting it to
 * null.
 */
package com.qualara.gpl.editor.action;

import com.qualara.gpl.editor.EditorModel;
import com.qualara.gpl.editor.StyleAction;

import java.awt.event.ActionEvent;

public class ClearStyleAction extends StyleAction {

	public ClearStyleAction( EditorModel editorModel) {
		super( "Clear Style", editorModel);
	}

	public void actionPerformed(ActionEvent e) {
		editorModel.setStyleSheet( null);
	}

}
