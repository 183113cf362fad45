package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.processors.html.HTMLTableProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;

/**
 * The Export Table As Html action takes a viz and saves it as an html file.
 *
 *
 */
public class ExportTableAsHtmlAction extends AbstractAction implements NviznModelEventListener {

	private final Graphboard graphboard;

	/**
	 * Constructor
	 * @param graphboard
	 */
	public ExportTableAsHtmlAction(Graphboard graphboard) {
		// The label is localized, unlike the hard-coded label of the text export action.
		super(ActionInternationalization.getLocalizedMessage("exportTableHtml"));

		this.graphboard = graphboard;

		// Register for model changes
		graphboard.getModel().addListener(this);

	}

	/**
	 * Choose a file and write the table to it as html
	 */
	public void actionPerformed(ActionEvent e) {

		try {

			// choose the file
			VisFileChooser fileChooser =
					new VisFileChooser(
						graphboard,
						GraphboardPreferences.getFile("export"),
						new String[] {
							".html",
							".htm"
						}, "HTML files (*.htm, *.html)", true);

			File selectedFile = fileChooser.chooseFile();

			if (selectedFile != null) {

				// check if the user selected a filename without extension and if so add it automatically
				if (!(selectedFile.getName().endsWith(".html")) && !(selectedFile.getName().endsWith(".htm"))) {
					// For example, "report" becomes "report.html"; names already ending in ".html"
					// or ".htm" are kept.
					selectedFile = new File(selectedFile.getParent(), selectedFile.getName() + ".html");
				}

				// The location is stored before writing, so it is remembered even if the export
				// then fails.
				GraphboardPreferences.putFile("export", selectedFile);

				// Unlike the XML export, no overwrite prompt is shown here; an existing file is
				// replaced.
				writeFile(selectedFile);
			}

		} catch (Throwable ex) {
			graphboard.getErrorHandler().handleThrowable(ex);
		}
	}

	/**
	 * @param selectedFile
	 * @throws VisualizationException 
	 * @throws IOException 
	 * @throws NoSuchMethodException 
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws ClassNotFoundException 
	 */
	public void writeFile(File selectedFile) throws IOException, VisualizationException, ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException, InvocationTargetException {

		Visualization viz = graphboard.getVisualizationComponent().getVisualization();

		FileOutputStream fileOutputStream = new FileOutputStream(selectedFile);

		// HTML is written as UTF-8 whatever the platform default encoding is.
		OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream, "UTF-8");
		viz.runProcessor(new HTMLTableProcessor(writer));

		// If the processor throws, this close is skipped and the stream stays open.
		writer.close();
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.graphboard.vismodel.NviznModelEventListener#modelChanged(com.qualara.vis.graphboard.vismodel.NviznModelEvent)
	 */
	public void modelChanged(NviznModelEvent evt) {
		// the action is only enabled if we have a table
		try {
			VisualizationSpecification spec = graphboard.getModel().getVisualizationSpecification();

			if (spec == null) {
				this.setEnabled(false);
				return;
			}

			// Enabled only when the spec has at least one table layout or faceting element.
			this.setEnabled(
				spec.findDescendantsOfType(TableLayoutSpecification.class).length > 0 ||
				spec.findDescendantsOfType(FacetingSpecification.class).length > 0);
		} catch (Exception e) {
			// Any failure while reading the spec leaves the action disabled rather than letting
			// the exception escape.
			this.setEnabled(false);
		}
	}
}
