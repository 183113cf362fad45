package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.AbstractAction;

/**
 * Saves the current file.
 */
public class SaveFileAction extends AbstractAction implements NviznModelEventListener {

	private CurrentFile currentFile;
	private Graphboard graphboard;

	public SaveFileAction(Graphboard graphboard, CurrentFile currentFile) {
		super(ActionInternationalization.getLocalizedMessage("save"));
		this.currentFile = currentFile;
		this.graphboard = graphboard;
		// react to enabled state for empty vis
		graphboard.getModel().addListener(this);

	}

	/**
	 * Save the file. Delegate over to the SaveAsAction if the current file is not of viz format.
	 */
	public void actionPerformed(ActionEvent e) {
		// A null current file makes this action a no-op.
		if (currentFile == null) {
			return;
		}

		if (!currentFile.isVisFile()) {
			// revert to use of Save Vis As
			new SaveVisualizationAsAction(graphboard, currentFile, true).actionPerformed(e);
		} else {
			saveVisFile(currentFile.getFile());
		}
	}

	/**
	 *
	 * @see com.qualara.vis.graphboard.vismodel.NviznModelEventListener#modelChanged(com.qualara.vis.graphboard.vismodel.NviznModelEvent)
	 */
	public void modelChanged(NviznModelEvent evt) {
		// react to enabled state for empty vis
		try {
			// Saving is allowed only while the model has a specification.
			this.setEnabled(
				graphboard.getModel().getVisualizationSpecification() != null);
		} catch (NviznModelException ex) {
			this.setEnabled(false);
		}

	}

	/**
	 * Write the .viz file via serialization.
	 * <p>
	 * If embedded data is to be saved we will convert the data sources beforehand and undo after saving.
	 * On any error we report using the Error Handler.
	 * </p>
	 *
	 * @param selectedFile
	 */
	private void saveVisFile(File selectedFile) {
		try {
			// The file is truncated here, before serialization, so a failure later on leaves it
			// partly written.
			FileOutputStream outputStream = new FileOutputStream(selectedFile);

			// With embedded data on, the conversion is applied to the live model and undone right
			// after serializing, also when serialize throws, so the open vis keeps its sources.
			ExportAsVisAction.createVizFile(outputStream, graphboard);
			outputStream.close();

			// Changes are cleared only after the whole write succeeds.
			currentFile.resetChanges();

		} catch (Throwable t) {
			graphboard.getErrorHandler().handleThrowable(t);
		}
	}

}
