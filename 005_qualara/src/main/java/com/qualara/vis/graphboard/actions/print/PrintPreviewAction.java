/*
 * Opens a modal print preview dialog holding a PrintCenter for the graphboard's visualization
 * component. Firing it looks up the shared PRINT and SET_PRINT_SETUP actions from the graphboard's
 * Swing actions, hands any print request attributes held by this action to the print action, and
 * then packs and shows the dialog. Like PrintAction, it listens to the model and is enabled only
 * while a visualization specification exists.
 */
package com.qualara.vis.graphboard.actions.print;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class PrintPreviewAction extends AbstractPrintAction implements NviznModelEventListener {

	private final Graphboard graphboard;

	/**
	 * Constructs a PrintPreviewAction.
	 */
	public PrintPreviewAction(final Graphboard graphboard) {
		super(ActionInternationalization.UiBundle.getString("printPreview"), null);
		this.graphboard = graphboard;
		graphboard.getModel().addListener(this);
		this.setEnabled(false);
	}

	public void actionPerformed(final ActionEvent ev) {
		try {
			final VisualizationComponent viscom = this.graphboard.getVisualizationComponent();
			final Frame frame = JOptionPane.getFrameForComponent(viscom.getJComponent());
			final JDialog dialog = new JDialog(frame, (String) this.getValue(Action.NAME), true);

			final GraphboardSwingActions actions = this.graphboard.getSwingActions();
			// The cast expects the PRINT entry to be a PrintAction, because PrintCenter takes that
			// type; a different type raises a ClassCastException, which reaches the error handler
			// below.
			final PrintAction printAction = (PrintAction) actions.PRINT;
			if (this.pras != null) {
				printAction.setPrintRequestAttributeSet(this.pras);
			}

			final PrintCenter center = new PrintCenter(viscom, printAction, actions.SET_PRINT_SETUP);
			dialog.getContentPane().add(center);
			dialog.pack();
			// The dialog is modal, so setVisible blocks here until the preview is closed.
			dialog.setVisible(true);
		} catch (final Exception ex) {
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
