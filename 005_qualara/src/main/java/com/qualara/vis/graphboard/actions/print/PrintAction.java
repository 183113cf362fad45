/*
 * Prints the current visualization through the standard Java print API. Firing it takes a
 * PrinterJob from PrintDefaults and the shared PrintOptions, and names the job after the current
 * file when there is one. It then shows the print dialog with the shared attributes and, if the
 * user accepts, prints the visualization's CustomOutputManager as the job's Pageable. As a model
 * listener, it is enabled only while the model has a visualization specification.
 */
package com.qualara.vis.graphboard.actions.print;

import com.qualara.vis.CustomOutputManager;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.file.CurrentFile;
import com.qualara.vis.graphboard.util.PrintDefaults;
import com.qualara.vis.graphboard.util.PrintOptions;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.implementation.ComponentNavigation;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;

import javax.swing.Icon;

/**
 * Invoked when the Print action occurs.
 */
public class PrintAction extends AbstractPrintAction implements NviznModelEventListener {

	private Graphboard graphboard;

	private CurrentFile currentFile;

	/**
	 * Constructs a PrintAction.
	 */
	public PrintAction(Graphboard graphboard, CurrentFile currentFile, Icon icon) {
		super(ActionInternationalization.UiBundle.getString("print"), icon);
		
		this.currentFile = currentFile;
		this.graphboard = graphboard;
		graphboard.getModel().addListener(this);
		this.setEnabled(false);
	}

	/**
	 * Prints the visualization.
	 */
	public void actionPerformed(final ActionEvent ev) {
		try {
			PrinterJob printerJob = PrintDefaults.getPrinterJob();

			PrintOptions printOptions = PrintOptions.getInstance();

			if (this.currentFile.getFile() != null) {
				printerJob
						.setJobName(ActionInternationalization.getLocalizedMessage("printJobnameWithFile",
								new Object[] { this.currentFile.getFile().getName() }));
			} 
			else {
				printerJob.setJobName(ActionInternationalization.UiBundle
						.getString("printJobnameNoFile"));
			}

			// printDialog returns false when the user cancels, and it writes the user's choices
			// into the shared attribute set, which the print call below then uses.
			if (printerJob.printDialog(printOptions.getAttributes())) {

				CustomOutputManager pageable = this.graphboard
						.getVisualizationComponent().getVisualization()
						.getCustomOutputManager(printOptions.getPageFormat());

				// Built from the job name just set, so the continuation text reads "(<job name>
				// continued)".
				pageable.setContinuationText(null, "(" + printerJob.getJobName() + " continued)");

				// In table-scroll navigation, shrink-to-fit is turned off in both directions, so
				// the output is not scaled down to fit the page.
				if (this.graphboard.getVisualizationComponent().getNavigation().getMethod() == ComponentNavigation.Method.TABLE_SCROLL) {
					pageable.setShrinkToFit(false, false);
				}
				printerJob.setPageable(pageable);
				printerJob.print(printOptions.getAttributes());
			}

		} catch (final Throwable ex) {
			this.graphboard.getErrorHandler().handleThrowable(ex);
		}
	}

	/**
	 * Handle events from the model
	 * 
	 * @param mev
	 *            the event
	 */
	public void modelChanged(final NviznModelEvent mev) {
		try {
			final Object spec = this.graphboard.getModel().getVisualizationSpecification();
			this.setEnabled(spec != null);
		} catch (final NviznModelException nex) {
			this.setEnabled(false);
		}
	}
}
