package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.processors.table.DecoratedTextTableProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;

/**
 * The Export Table action takes a viz and saves it as a text file.
 *
 */
public class ExportTableAsTextAction extends AbstractAction implements NviznModelEventListener {

	private final Graphboard graphboard;

	/**
	 * Constructor
	 * @param graphboard
	 */
	public ExportTableAsTextAction(Graphboard graphboard) {
		// This label is a fixed English string and is not localized.
		super("Export Table as Text");

		this.graphboard = graphboard;

		// Register for model changes
		graphboard.getModel().addListener(this);

	}

	/**
	 * Choose a file and write the table to it as text
	 */
	public void actionPerformed(ActionEvent e) {

		try {

			// choose the file
			VisFileChooser fileChooser =
					new VisFileChooser(
						graphboard,
						GraphboardPreferences.getFile("export"),
						new String[] {
							".txt"
						}, "TEXT files (*.txt)", true);

			File selectedFile = fileChooser.chooseFile();

			if (selectedFile != null) {

				// check if the user selected a filename without extension and if so add it automatically
				if (!(selectedFile.getName().endsWith(".txt"))) {
					// For example, "table" becomes "table.txt"; only the ".txt" extension is
					// recognised.
					selectedFile = new File(selectedFile.getParent(), selectedFile.getName() + ".txt");
				}

				GraphboardPreferences.putFile("export", selectedFile);

				// No overwrite prompt is shown; an existing file is replaced.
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

		// The file is created or truncated here and encoded as UTF-8.
		PrintWriter pw = new PrintWriter(selectedFile, "utf-8");

		viz.runProcessor(new DecoratedTextTableProcessor(pw));
		// This close is skipped if the processor throws.
		pw.close();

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

			// The action is enabled only for specs that contain a table layout or faceting
			// element.
			this.setEnabled(
				spec.findDescendantsOfType(TableLayoutSpecification.class).length > 0 ||
				spec.findDescendantsOfType(FacetingSpecification.class).length > 0);
		} catch (Exception e) {
			this.setEnabled(false);
		}
	}
}
