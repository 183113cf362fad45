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
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;

/**
 * This action allows users to export the table of a faceted or table-layout
 * visualization as an HTML file. It is only enabled when the current
 * specification contains a table layout or faceting.
 *
 */
public class ExportTableAsHtmlAction extends AbstractAction implements
		NviznModelEventListener {
	private final Graphboard graphboard;

	/**
	 * @param g
	 *            the graphboard whose visualization is exported.
	 */
	public ExportTableAsHtmlAction(Graphboard g) {
		super(ActionInternationalization.UiBundle.getString("exportTableHtml"));
		this.graphboard = g;
		g.getModel().addListener(this);

	}

	/**
	 * save the visualization table as an HTML file
	 *
	 * @param e
	 *            unused action event.
	 */
	public void actionPerformed(ActionEvent e) {
	   try {
		   // The dialog always starts at the last export location, not at the current file.
		   File f = new VisFileChooser(this.graphboard, GraphboardPreferences
					.getFile("export"), new String[] { ".html", ".htm" },
					"HTML files (*.htm, *.html)", true).chooseFile();
			if (f != null) {
				// Either ".html" or ".htm" is accepted; anything else gets ".html" appended.
				if (!f.getName().endsWith(".html")
					 && !f.getName().endsWith(".htm"))
				f = new File(f.getParent(), f.getName() + ".html");
				GraphboardPreferences.putFile("export", f);
				writeFile(f);
			}
		}
	   catch (Throwable t) {
		   graphboard.getErrorHandler().handleThrowable(t);
		}

	}

	/**
	 * Writes the current visualization's table as HTML to the given file.
	 *
	 * @param file
	 *            the target file.
	 */
	public void writeFile(File file) throws IOException,
			VisualizationException, ClassNotFoundException,
			NoSuchMethodException, InstantiationException,
			IllegalAccessException, InvocationTargetException {
		// The table comes from the rendered visualization component, not from the model's
		// specification.
		com.qualara.vis.Visualization vis = this.graphboard
				.getVisualizationComponent().getVisualization();

		// build the processor
		FileOutputStream fso = new FileOutputStream(file);
		// The stream is closed only when the processor returns normally.
		vis.runProcessor(new HTMLTableProcessor(fso));

		fso.close();

	}

	/**
	 * Enables export only when the specification has at least one table layout or faceting
	 * element; any failure while checking disables it.
	 */
	public void modelChanged(NviznModelEvent e) {
		try {
			VisualizationSpecification spec = this.graphboard.getModel()
					.getVisualizationSpecification();
			if (spec == null) {
				this.setEnabled(false);
				return;
			}
			TableLayoutSpecification tableLayout[] = spec
					.findDescendantsOfType(TableLayoutSpecification.class);
			FacetingSpecification[] faceting = spec
					.findDescendantsOfType(FacetingSpecification.class);
			this.setEnabled((tableLayout.length > 0 || faceting.length > 0) ? true
					: false);
		} catch (Exception ex) {
			this.setEnabled(false);
		}
	}

}
