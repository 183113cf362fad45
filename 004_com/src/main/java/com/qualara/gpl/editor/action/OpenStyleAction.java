/*
 * Menu action that lets the user pick a style sheet file, reads its whole text through
 * EditorModel.readFile and sets that text as the model's style sheet. Cancelling the chooser
 * leaves the current style unchanged.
 */
package com.qualara.gpl.editor.action;

import com.qualara.gpl.editor.EditorModel;
import com.qualara.gpl.editor.StyleAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

public class OpenStyleAction extends StyleAction {
			
	private final File defaultDirectory;
	private final Component parentComponent;

	public OpenStyleAction( EditorModel editorModel, File defaultDirectory, Component parentComponent) {
		super("Open Style...", editorModel);
		this.parentComponent = parentComponent;
		this.defaultDirectory = defaultDirectory;
	}

	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new StyleSheetChooser( editorModel, defaultDirectory);
			
		int result = chooser.showOpenDialog( parentComponent);

		if( result != JFileChooser.APPROVE_OPTION) {
			return;
		}
			
		File file = chooser.getSelectedFile();
		
		if( file != null) {
			try {
				String contents = EditorModel.readFile( file);
			
				editorModel.setStyleSheet( contents);
			} catch( IOException ioe) {
				// A read failure is only printed to standard error, and the style sheet stays as
				// it was.
				ioe.printStackTrace();
			}
		}
	}

}
