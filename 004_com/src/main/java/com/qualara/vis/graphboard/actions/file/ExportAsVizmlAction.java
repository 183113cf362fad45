package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.action.filter.RemoveDataReductionAction;
import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JCheckBox;

/**
 * An action that writes the current vis to an xml file
 */
public class ExportAsVizmlAction extends ExportAsFileAction {
	private final Graphboard graphboard;
	private final CurrentFile currentFile;

	public ExportAsVizmlAction(Graphboard graphboard, CurrentFile currentFile) {
		super(graphboard, ActionInternationalization.getLocalizedMessage("exportXml"));
		this.graphboard = graphboard;
		this.currentFile = currentFile;
	}

	/**
	 * Open a file and write xml to it
	 */
	public void actionPerformed(ActionEvent e) {

		try {

			// Start from the last export location, but if the vis has already been saved, open the
			// chooser on that file instead.
			File dir = GraphboardPreferences.getFile("export");

			// check if file has been saved
			if (currentFile.getFile() != null) {
				dir = currentFile.getFile();
			}

			VisFileChooser fileChooser = new VisFileChooser(graphboard, dir, new String[] {
				".xml"
			},
					ActionInternationalization.getLocalizedMessage("xmlDesc"), true);

			final JCheckBox checkBox = new JCheckBox(ActionInternationalization.getLocalizedMessage("saveEmbeddedData"));
			checkBox.setSelected(graphboard.isSaveEmbeddedData());
			// Ticking the box changes the graphboard-wide setting at once, so writeFile and later
			// saves see the choice even if the dialog is cancelled.
			checkBox.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					graphboard.setSaveEmbeddedData(checkBox.isSelected());
				}

			});
			fileChooser.setSideComponent(checkBox);
			File selectedFileName = fileChooser.chooseFile();

			// A cancelled chooser hands null to writeFile, which then writes nothing and returns
			// null.
			writeFile(selectedFileName);

		} catch (Throwable ex) {
			graphboard.getErrorHandler().handleThrowable(ex);

		}
	}

	/**
	 * Write the vis spec to an output stream.  Either the vanilla spec, or the embedded spec where
	 * all of the data has been converted to inline and replaces anything that used to be a source.
	 * The save-embedded-data setting decides which of the two is written.
	 * @throws VisualizationException 
	 * @throws IOException 
	 * @throws NviznModelException 
	 */
	@Override
	protected File writeFile(File selectedFile) throws IOException, NviznModelException, VisualizationException {
		// A null file means the user cancelled; nothing is written and isOk is left unchanged.
		if (selectedFile != null) {
			// check if the user selected a filename without extension and if so add it automatically
			if (!selectedFile.getName().endsWith(".xml")) {
				// For example, "chart" becomes "chart.xml" in the same parent folder; a name
				// already ending in ".xml" is kept as is.
				selectedFile = new File(selectedFile.getParentFile(), selectedFile.getName() + ".xml");
			}
			if (selectedFile.exists()) {
				// When the user declines to overwrite, the file is returned without writing and
				// isOk is not set.
				if (isCancelledForPromptWhenFileExiting(selectedFile)) {
					return selectedFile;
				}
			}

			OutputStream fileOutputStream = new FileOutputStream(selectedFile);
			OutputStreamWriter writer = null;
			try {
				writer = new OutputStreamWriter(fileOutputStream, "utf-8");
				// The location is remembered before the spec is written, so it is stored even if
				// writing then fails.
				GraphboardPreferences.putFile("export", selectedFile);
				if (graphboard.isSaveEmbeddedData()) {
					// Convert all of the data in this vis to embedded
					// and place it in a copy of the vis.
					VisualizationSpecification copyOfVisSpecToBeConverted = graphboard.getModel().getVisualizationSpecification().clone();
					ConvertToEmbeddedAction convertToEmbeddedAction = new ConvertToEmbeddedAction(graphboard.getUserSources(), graphboard.getCredentials());
					EmbeddedSourceSpecification embeddedSource = (EmbeddedSourceSpecification) convertToEmbeddedAction.modifyWhole(copyOfVisSpecToBeConverted);

					DelimitedFileSourceSpecification[] delimitedFileSources = copyOfVisSpecToBeConverted
							.findDescendantsOfType(DelimitedFileSourceSpecification.class);

					if (delimitedFileSources != null && delimitedFileSources.length > 0) {
						for (DelimitedFileSourceSpecification delimitedSpecification : delimitedFileSources) {
							// Delimited file sources are dropped because their data now lives in
							// the embedded source added next; keeping them would leave two sources
							// for the same data.
							copyOfVisSpecToBeConverted.remove(delimitedSpecification);
						}
					}

					copyOfVisSpecToBeConverted.addData(embeddedSource);
					//Do not export data reduction to XML file
					RemoveDataReductionAction action = new RemoveDataReductionAction();
					// Data reduction is removed from the copy only, just before writing.
					action.modify(copyOfVisSpecToBeConverted);

					copyOfVisSpecToBeConverted.writeXml(writer);
				} else {
					//get vis to export
					VisualizationSpecification vis = graphboard.getModel().getVisualizationSpecification().clone();
					//Do not export data reduction to XML file
					RemoveDataReductionAction action = new RemoveDataReductionAction();
					// Here data reduction is removed from a copy of the live model's spec, so the
					// open vis keeps it after the export.
					action.modify(vis);
					vis.writeXml(writer);
				}
			} finally {
				if (writer != null) {
					writer.close();
				}
			}
			// Closing the writer has already closed this stream; the second close has no effect.
			fileOutputStream.close();
			// Set only after a complete write; every early return leaves it as it was.
			isOk = true;
		}
		return selectedFile;
	}

}
