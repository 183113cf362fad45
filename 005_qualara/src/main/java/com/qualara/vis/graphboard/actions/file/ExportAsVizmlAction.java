/*
 * Exports the current visualization specification as a UTF-8 XML file. Unlike the .viz export,
 * both branches work on a clone of the live specification, so the open visualization is never
 * modified. In the embedding branch, ConvertToEmbeddedAction.modifyWhole builds one embedded
 * source, every delimited-file source is removed from the clone, and the embedded source is added.
 * In both branches RemoveDataReductionAction modifies the clone before writeXml. The chosen
 * location is remembered under the "export" preference.
 */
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

public class ExportAsVizmlAction extends ExportAsFileAction {
	private final Graphboard graphboard;
	private final CurrentFile currentFile;

	public ExportAsVizmlAction(Graphboard graphboard, CurrentFile currentFile) {
		super(graphboard, ActionInternationalization.UiBundle
				.getString("exportXml"));
		this.graphboard = graphboard;
		this.currentFile = currentFile;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The chooser starts at the remembered "export" location unless a current file is set.
			File f = GraphboardPreferences.getFile("export");
			if (currentFile.getFile() != null) {
				f = currentFile.getFile();
			}

			VisFileChooser chooser = new com.qualara.vis.graphboard.util.VisFileChooser(
					graphboard, f, new String[] { ".xml" },
					ActionInternationalization.UiBundle.getString("xmlDesc"), true);

			final JCheckBox checkBox = new JCheckBox(ActionInternationalization.UiBundle
					.getString("saveEmbeddedData"));
			checkBox.setSelected(graphboard.isSaveEmbeddedData());
			checkBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					graphboard.setSaveEmbeddedData(checkBox.isSelected());
				}
			});
			chooser.setSideComponent(checkBox);
			writeFile(chooser.chooseFile());
		} catch (Throwable t) {
			graphboard.getErrorHandler().handleThrowable(t);
		}

	}

	@Override
	File writeFile(File file) throws IOException, NviznModelException,
			VisualizationException {
		if (file != null) {
			// The check is case-sensitive: "data" becomes "data.xml".
			if (!file.getName().endsWith(".xml"))
				file = new File(file.getParentFile(), file.getName() + ".xml");

			if (file.exists() && isCancelledForPromptWhenFileExiting(file)) {
				return file; /*
							 * a file is being chosen and we dont want to
							 * overwrite, So return before attempting to write
							 * the file
							 */
			}
			OutputStream os = new FileOutputStream(file);
			// The writer encodes the characters as UTF-8 onto the file stream opened just above.
			OutputStreamWriter out = new OutputStreamWriter(os, "utf-8");
			// The preference is stored before any content is written, so it is updated even if the
			// write then fails.
			GraphboardPreferences.putFile("export", file);
			if (graphboard.isSaveEmbeddedData()) {
				// The clone is what gets edited, so the conversion and source removal leave the
				// open visualization untouched.
				VisualizationSpecification newspec = (VisualizationSpecification) graphboard.getModel()
						.getVisualizationSpecification().clone();
				ConvertToEmbeddedAction convertToEmbeddedAction = new ConvertToEmbeddedAction(
						graphboard.getUserSources(), graphboard.getCredentials());
				// modifyWhole's result is cast to EmbeddedSourceSpecification, so any other
				// returned type raises a ClassCastException, which actionPerformed passes to the
				// error handler.
				EmbeddedSourceSpecification newSource = (EmbeddedSourceSpecification) convertToEmbeddedAction
						.modifyWhole(newspec);

				// Only DelimitedFileSourceSpecification descendants are removed; other source
				// types stay beside the new embedded source, and a null or empty result skips the
				// loop.
				DelimitedFileSourceSpecification[] textFileSources = (DelimitedFileSourceSpecification[]) newspec
						.findDescendantsOfType(DelimitedFileSourceSpecification.class);
				if (textFileSources != null && textFileSources.length > 0) {
					for (DelimitedFileSourceSpecification spec : textFileSources)
						newspec.remove(spec);
				}
				newspec.addData(newSource);
				new RemoveDataReductionAction().modify(newspec);
				newspec.writeXml(out);
			} else {
				// Without embedding, data reduction is removed from a copy of the live
				// specification, so the open vis keeps it.
				VisualizationSpecification newspec = graphboard.getModel()
						.getVisualizationSpecification().clone();
				new RemoveDataReductionAction().modify(newspec);
				newspec.writeXml(out);
			}
			// The writer is closed before the underlying stream so its buffered characters reach
			// the file.
			out.close();
			os.close();
			isOk = true;
		}
		return file;
	}
}
