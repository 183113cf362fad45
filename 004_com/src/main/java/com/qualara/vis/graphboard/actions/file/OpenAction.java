/*
 * Opens a visualization file into the graphboard's model after giving the user a chance to save
 * unsaved changes. actionPerformed asks CurrentFile for save confirmation, shows a chooser for
 * .viz, .xml and .gpl files, and hands any choice to openFile. openFile records the chosen file as
 * the open preference, rejects empty files, loads the file according to its extension and makes it
 * the current file, reporting seven progress steps on a monitor.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.exception.EmptyFileException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.template.templateExtractor.TemplateExtractorPreferences;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.util.Log;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

public class OpenAction extends AbstractAction {

	private CurrentFile currentFile;
	private NviznModel model;
	private Graphboard graphboard;

	public OpenAction(Graphboard graphboard, CurrentFile currentFile) {
		super(ActionInternationalization.getLocalizedMessage("open"));
		this.currentFile = currentFile;
		this.graphboard = graphboard;
		model = graphboard.getModel();
	}

	/**
	 * Open a file
	 */
	public void actionPerformed(ActionEvent e) {

		// If saveConfirm returns false the open stops before any chooser is shown or file is
		// loaded.
		if (!currentFile.saveConfirm()) {
			return;
		}

		Frame parent = JOptionPane.getFrameForComponent(graphboard);
		File newFile =
				new VisFileChooser(
					parent,
					GraphboardPreferences.getFile("open"),
					new String[] {
						".viz",
						".xml",
						".gpl"
					},
					ActionInternationalization.getLocalizedMessage("allReadableFiles", new Object[] {
						"*.viz",
						"*.xml",
						"*.gpl"
					}),
					false).chooseFile();
		if (newFile != null) {
			openFile(newFile);

		}

	}

	/**
	 * Open the given file into the model and make it the current file.
	 *
	 * @param newFile
	 */
	public void openFile(File newFile) {

		Log.entering();

		// Progress runs from 0 to 7; the finally block always sets 7, which ends the monitor even
		// when loading fails.
		ProgressMonitor m = new ProgressMonitor(graphboard, "Opening File", "Note", 0, 7);
		m.setProgress(1);
		m.setMillisToDecideToPopup(1);
		try {

			GraphboardPreferences.putFile("open", newFile);

			m.setProgress(2);

			graphboard.setEditEnabled(true);

			m.setProgress(3);

			// This stream is used only to probe for an empty file and is closed after the probe.
			InputStream newStream = new FileInputStream(newFile);

			// Reject zero-length files
			m.setProgress(4);

			try {
				if (newStream.read() == -1) {
					throw new EmptyFileException(newFile.getName());
				}
			} finally {
				newStream.close();
			}

			m.setProgress(5);

			// A .gpl name loads as a base with FALSE and .xml with TRUE; any other name, including
			// .viz, goes through model.read.
			if (newFile.getName().endsWith(".gpl")) {
				model.setBase(new FileInputStream(newFile), Boolean.FALSE);
				m.setProgress(6);
				currentFile.setCurrentFile(newFile);
			} else if (newFile.getName().endsWith(".xml")) {
				model.setBase(new FileInputStream(newFile), Boolean.TRUE);
				m.setProgress(6);
				currentFile.setCurrentFile(newFile);
			} else {
				model.read(new FileInputStream(newFile));
				m.setProgress(6);
				currentFile.setCurrentFile(newFile);
			}

		} catch (Throwable ex) {
			// On any failure the model is reset to an empty base and the error is reported with
			// the false flag.
			graphboard.getModel().setEmptyBase();
			graphboard.getErrorHandler().handleThrowable(ex, false);
		} finally {
			// ensure end of operation
			m.setProgress(7);
		}

		TemplateExtractorPreferences.resetPreferences();

		// This runs after both a successful and a failed load, so the change state is cleared for
		// the empty base too.
		currentFile.resetChanges();

		Log.exiting();

	}

}
