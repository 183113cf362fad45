/*
 * A Swing action that, when triggered, applies an AddTransposeCoordinatesAction to the
 * graphboard's model and sends any NviznModelException to the graphboard's error handler. It also
 * listens to the model. It turns itself on the first time a model event arrives while the
 * visualization specification holds at least one CoordinatesSpecification descendant, and nothing
 * in the class turns it off again.
 */
package com.qualara.vis.graphboard.actions.coordinates;

import com.qualara.vis.action.coordinate.AddTransposeCoordinatesAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class SetTransposeAction extends AbstractAction implements NviznModelEventListener {
	private Graphboard graphboard;

	/**
	 * Applies transposed coordinates to the visualization. Stays disabled
	 * until the visualization contains a coordinate system.
	 */
	public SetTransposeAction(Graphboard graphboard, Icon icon) {
		super(ActionInternationalization.UiBundle.getString("transpose"), icon);
		this.graphboard = graphboard;
		this.setEnabled(false);
		graphboard.getModel().addListener(this);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			graphboard.getModel().apply(new AddTransposeCoordinatesAction());
		} catch (NviznModelException ex) {
			graphboard.getErrorHandler().handleThrowable(ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.graphboard.vismodel.NviznModelEventListener#modelChanged(com.qualara.vis.graphboard.vismodel.NviznModelEvent)
	 */
	public void modelChanged(NviznModelEvent evt) {
		// The check runs only while the action is disabled. After the first enabling event, later
		// model changes are ignored, even ones that remove every coordinate system.
		if (!isEnabled()) {
			VisualizationSpecification vizspec = null;
			try {
				vizspec = graphboard.getModel().getVisualizationSpecification();
			} catch (NviznModelException ex) {
				graphboard.getErrorHandler().handleThrowable(ex);
			}
			// vizspec stays null when the lookup fails or the model has no specification. Either
			// way the action stays disabled, after the error, if any, has been reported.
			if (vizspec != null && 0 < vizspec.findDescendantsOfType(CoordinatesSpecification.class).length) {
				this.setEnabled(true);
			}
		}
	}

}
