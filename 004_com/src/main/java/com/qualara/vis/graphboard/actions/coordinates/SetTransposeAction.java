/*
 * Swing action that applies an AddTransposeCoordinatesAction to the graphboard's model. It starts
 * disabled and listens to the model. On each model event, while it is still disabled, it checks
 * the current visualization specification and enables itself once that specification has at least
 * one CoordinatesSpecification descendant.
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

	public SetTransposeAction(Graphboard graphboard, Icon icon) {
		super(ActionInternationalization.getLocalizedMessage("transpose"), icon);
		this.graphboard = graphboard;
		// Stays disabled until modelChanged finds coordinates; nothing in this class disables it
		// again.
		setEnabled(false);
		graphboard.getModel().addListener(this);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			graphboard.getModel().apply(new AddTransposeCoordinatesAction());
		} catch (NviznModelException ex) {
			graphboard.getErrorHandler().handleThrowable(ex);
		}
	}

	@Override
	public void modelChanged(NviznModelEvent event) {
		// Once the action is enabled this check is skipped, so later events cost nothing.
		if (!isEnabled()) {
			VisualizationSpecification vizSpec = null;
			try {
				vizSpec = graphboard.getModel().getVisualizationSpecification();
			} catch (NviznModelException ex) {
				graphboard.getErrorHandler().handleThrowable(ex);
			}
			if (vizSpec != null 
					&& vizSpec.findDescendantsOfType(CoordinatesSpecification.class).length > 0) {
				setEnabled(true);
			}
		}
	}

}
