/*
 * Loads a visualization, template or XML file into the graphboard's model. actionPerformed first
 * asks to save pending changes, then shows a chooser filtered to .viz, .xml and .gpl that starts
 * at the remembered "open" location. openFile, which can also be called directly, picks the loader
 * by file extension. On any failure the model is reset to an empty base and the error is reported.
 * Template-extractor preferences and change tracking are reset on both outcomes.
 */
package com.qualara.vis.graphboard.actions.file;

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

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * This action allows the user to open an existing visualization (.viz),
 * visualization template (.gpl) file (or, applied visualization .xml file)
 *
 */
public class OpenAction extends AbstractAction{
    private CurrentFile currentFile;
	private NviznModel model;
	private Graphboard graphboard;

	public OpenAction(Graphboard graphboard, CurrentFile currentFile) {
		super(ActionInternationalization.UiBundle.getString("open"));
		this.currentFile = currentFile;
		this.graphboard = graphboard;
		this.model = graphboard.getModel();

	}

	public void actionPerformed(ActionEvent e) {
	    // A false result from saveConfirm aborts before any dialog is shown.
	    if(!currentFile.saveConfirm()) return;
		Frame frame = JOptionPane.getFrameForComponent(graphboard);
		File openFile = new VisFileChooser(frame,GraphboardPreferences
				.getFile("open"), new String[]{".viz", ".xml", ".gpl"}, ActionInternationalization.getLocalizedMessage
				("allReadableFiles", new Object[] {"*.viz", "*.xml", "*.gpl"}), false).chooseFile();
		if (openFile != null)
			openFile(openFile);
	}

	public void openFile(File openFile) {
		try {

			// user.dir and the "open" preference are updated before loading, so they change even
			// if the load fails.
			System.setProperty("user.dir", openFile.getParentFile().getAbsolutePath());
			Log.fine("user.dir is now " + System.getProperty("user.dir"));
			// remember the location for the next open dialog
			GraphboardPreferences.putFile("open", openFile);
			graphboard.setEditEnabled(true);
			// The extension checks are case-sensitive: "plot.GPL" is not taken as a template and
			// falls through to model.read.
			if (openFile.getName().endsWith(".gpl")) {
				model.setBase(new FileInputStream(openFile), false);
				currentFile.setCurrentFile(openFile);
			} else {
				if (openFile.getName().endsWith(".xml")) {
					model.setBase(new FileInputStream(openFile), true);
					currentFile.setCurrentFile(openFile);
				} else {
					// Every name not ending in .gpl or .xml, including .viz, is read as a full
					// saved model.
					model.read(new FileInputStream(openFile));
					currentFile.setCurrentFile(openFile);
				}
			}
		} catch (Throwable gpe) {
			graphboard.getModel().setEmptyBase();
			graphboard.getErrorHandler().handleThrowable(gpe, false);
		}

		// These resets run after both success and failure, so the change flag is cleared even
		// after a failed open.
		TemplateExtractorPreferences.resetPreferences();
		currentFile.resetChanges();
	}

}
