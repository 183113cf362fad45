/*
 * A Swing action adds one MagnifyGlass controller to the visualization currently shown, or removes
 * it, alternating on each invocation. It also listens to the model and is enabled only while the
 * model reports it is valid.
 */
package com.qualara.vis.graphboard.experimental;

import com.qualara.vis.Visualization;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * AbstractAction for toggling the presence of the {@link MagnifyGlass} on
 * a Visualization.
 */
@SuppressWarnings("serial")
public class ToggleMagnifyControllerAction extends AbstractAction implements NviznModelEventListener {

	private final Graphboard graphboard;

	private final MagnifyGlass controller;

	/**
	 * The flag flips on every invocation whether or not the add or remove changed anything, so it
	 * only records which call comes next.
	 */
	private boolean added = false;

	public ToggleMagnifyControllerAction(Graphboard graphboard) {
		super("Toggle MagnifyGlass");
		this.graphboard = graphboard;
		controller = new MagnifyGlass(graphboard);
		// Until the first model event, the action keeps AbstractAction's default enabled state.
		graphboard.getModel().addListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Visualization v = graphboard.getVisualizationComponent().getVisualization();
		if (added) {
			v.removeInternalController(controller);
		}
		else {
			v.addInternalController(controller);
		}
		added = !added;
	}

	@Override
	public void modelChanged(NviznModelEvent e) {
		setEnabled(graphboard.getModel().isValid());
	}
}
