/*
 * Saves the graphboard's model to a user-chosen .viz file, optionally with its data sources
 * converted to embedded data. actionPerformed builds a file chooser with a checkbox that writes
 * straight through to the graphboard's save-embedded flag, then hands the chosen file to
 * writeFile. writeFile fixes the extension, honours the overwrite prompt and delegates the bytes
 * to createVizFile. createVizFile is static and uses only its arguments. modelChanged enables the
 * action only while the model holds a specification.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JCheckBox;

public class ExportAsVisAction extends ExportAsFileAction {
	private CurrentFile currentFile;
	private Graphboard graphboard;

	public ExportAsVisAction(Graphboard graphboard, CurrentFile currentFile) {
		super(graphboard, ActionInternationalization.UiBundle
				.getString("exportVis"));
		this.currentFile = currentFile;
		this.graphboard = graphboard;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The chooser starts at the remembered "open" location, but an already-set current
			// file takes precedence.
			File f = GraphboardPreferences.getFile("open");
			if (currentFile.getFile() != null) {
				f = currentFile.getFile();
			}
			String localizedMessage = ActionInternationalization
					.getLocalizedMessage("visFile1",
							new Object[] { ".viz" });
			VisFileChooser chooser = new com.qualara.vis.graphboard.util.VisFileChooser(
					graphboard, f, new String[] { ".viz" }, localizedMessage, true);
			final JCheckBox checkBox = new JCheckBox(ActionInternationalization.UiBundle
						.getString("saveEmbeddedData"));
			// The checkbox starts from the graphboard flag, and each toggle updates that flag
			// immediately, so the change sticks even if no file is then written.
			checkBox.setSelected(graphboard.isSaveEmbeddedData());
			checkBox.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						graphboard.setSaveEmbeddedData(checkBox.isSelected()); 
					}});
			chooser.setSideComponent(checkBox);
			// writeFile treats a null file as nothing to do.
			writeFile(chooser.chooseFile());
		} catch (Throwable t) {
			// Every failure, including Errors, goes to the graphboard's error handler instead of
			// escaping the Swing event.
			graphboard.getErrorHandler().handleThrowable(t);
		}
	}

	@Override
	File writeFile(File file) throws FileNotFoundException,
			NviznModelException, IOException, VisualizationException {

		if (file != null) {
			// The check is case-sensitive: "chart" becomes "chart.viz", and "chart.VIZ" becomes
			// "chart.VIZ.viz".
			if (!file.getName().endsWith(".viz"))
				file = new File(file.getParentFile(), file.getName() + ".viz");
			if(file.exists()){
				// When the file exists and the prompt reports a cancel, nothing is written, the
				// file is returned and isOk is left unchanged.
				if(isCancelledForPromptWhenFileExiting (file)){
					return file;
				}
			}

			FileOutputStream fileOutputStream = new FileOutputStream(file);
			createVizFile(fileOutputStream, graphboard);
			// The current file is recorded in canonical form only after serialization succeeded,
			// and user.dir is moved to the saved file's folder.
			currentFile.setCurrentFile(file.getCanonicalFile());
			System.setProperty("user.dir", file.getParentFile().getAbsolutePath());
			fileOutputStream.close();
			isOk = true;
		}
		return file;
	}

	public static void createVizFile(FileOutputStream fileOutputStream, Graphboard graphboard) throws NviznModelException, IOException, VisualizationException
	{
		// When embedding, the conversion is applied to the live model, serialized, and then undone
		// in the finally block, so the open model is reverted even if serialize throws.
		if (graphboard.isSaveEmbeddedData()){
			ConvertToEmbeddedAction convertToEmbeddedAction = new ConvertToEmbeddedAction(
					graphboard.getUserSources(), graphboard.getCredentials());
			graphboard.getModel().apply(convertToEmbeddedAction);
			try {
				graphboard.getModel().serialize(fileOutputStream);
			} finally {
				graphboard.getModel().undo();
			}
		} else {
			graphboard.getModel().serialize(fileOutputStream);
		}
	}

	@Override
	public void modelChanged(NviznModelEvent e) {

		try {
			// Any NviznModelException also disables the action.
			this.setEnabled(graphboard.getModel()
					.getVisualizationSpecification() == null ? false : true);
		} catch (NviznModelException ex) {
			this.setEnabled(false);
		}
	}
}
