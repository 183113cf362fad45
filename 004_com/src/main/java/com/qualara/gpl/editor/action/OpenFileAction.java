/*
 * Menu action that lets the user pick a GPL file in a chooser starting at the default directory,
 * then hands the chosen file to the editor model. A cancelled or dismissed dialog leaves the model
 * untouched.
 */
package com.qualara.gpl.editor.action;

import com.qualara.gpl.editor.EditorModel;
import com.qualara.gpl.editor.FileAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

public final class OpenFileAction extends FileAction {

	private final File defaultDirectory;
	/**
	 * Owner of the chooser dialog, which is positioned relative to it.
	 */
	private final Component parentComponent;

	public OpenFileAction( EditorModel editorModel, File defaultDirectory, Component parentComponent) {
		super("Open File...", editorModel);
		this.parentComponent = parentComponent;
		this.defaultDirectory = defaultDirectory;
	}

	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new GplFileChooser( editorModel, defaultDirectory);
			
		int result = chooser.showOpenDialog( parentComponent);

		if( result != JFileChooser.APPROVE_OPTION) {
			return;
		}
			
		File file = chooser.getSelectedFile();
		editorModel.setFile( file);
	}
}
