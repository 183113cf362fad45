/*
 * Menu action that writes the editor model's current GPL specification to a file the user chooses.
 * It shows a save chooser and asks for confirmation if the file already exists. It then turns the
 * specification into text with a GplWriter and writes it out. IO, parsing and syntax failures are
 * shown in a message dialog rather than thrown.
 */
package com.qualara.gpl.editor.action;

import com.qualara.gpl.editor.EditorModel;
import com.qualara.gpl.editor.FileAction;
import com.qualara.gpl.parser.GplParsingException;
import com.qualara.gpl.syntax.GplSyntaxException;
import com.qualara.gpl.writer.GplWriter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public final class SaveFileAction extends FileAction {
		
	private final File defaultDirectory;
	private final Component parentComponent;
	/**
	 * One writer per action, reused on every save.
	 */
	private final GplWriter gplWriter = new GplWriter();

	public SaveFileAction( EditorModel editorModel, File defaultDirectory, Component parentComponent) {
		super("Save...", editorModel);
		this.parentComponent = parentComponent;
		this.defaultDirectory = defaultDirectory;
	}

	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new GplFileChooser( editorModel, defaultDirectory);
			
		int result = chooser.showSaveDialog( parentComponent);

		if( result != JFileChooser.APPROVE_OPTION) {
			return;
		}
			
		File file = chooser.getSelectedFile();
		
		// Declining or closing the overwrite prompt returns something other than YES, which aborts
		// the save and leaves the file alone.
		if( file.exists() && !isDeleteOK( file)) {
			return;
		}
		
		try {
			write( file);
		} catch(IOException ex) {
			handleException(parentComponent, file, ex);
		} catch( GplParsingException ex) {
			handleException( parentComponent, file, ex);
		} catch( GplSyntaxException ex) {
			handleException( parentComponent, file, ex);
		}
		
	}

	
	/**
	 * The message holds the file path and the exception's toString, split over two lines.
	 */
	private static void handleException(Component parentComponent, File file, Exception ex) {
		String message = 
			"Unable to write " + file + "\ndue to exception " + ex;
		JOptionPane.showMessageDialog(parentComponent, message);
	}

	private boolean isDeleteOK(File file) {
		int result = JOptionPane.showConfirmDialog(
			parentComponent, "Do you really want to overwrite " + file +"?", "", 
			JOptionPane.YES_NO_OPTION);
		return result == JOptionPane.YES_OPTION;
	}

	private void write(File file) throws IOException, GplParsingException, GplSyntaxException {
		// The text is produced before the file is opened, so a parsing or syntax failure leaves an
		// existing file as it was.
		String contents = gplWriter.write( editorModel.getGplSpecification());
		
		// FileWriter truncates the file and uses the platform default charset.
		Writer writer = new BufferedWriter( new FileWriter( file));
		writer.write( contents);
		writer.close();
	}

	
}
