/*
 * Adds a smoothed line to the graphboard's model: the event's action command picks the smoothing
 * method, an AddSmoothAction carrying it is applied to the model, and any model exception,
 * including the one raised for a missing event, goes to the graphboard's error handler.
 */
package com.qualara.vis.graphboard.actions.line;

import com.qualara.vis.action.element.AddSmoothAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.statistic.SmoothMethodType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class AddLineWithSmootherAction extends AbstractAction {

	private final Graphboard graphboard;

	public AddLineWithSmootherAction(final Graphboard graphboard, final Icon icon) {
		super(AddLineWithSmootherAction.getName(), icon);
		this.graphboard = graphboard;
	}

	private static String getName() {
		return ActionInternationalization.UiBundle.getString("smoothLine");
	}

	public void actionPerformed(final ActionEvent e) {
		try {
			// It should have responded on the event
			if (e == null) {
				throw new NviznModelException(new Throwable(ActionInternationalization.UiBundle
						.getString("noEvent")));
			}

			// A command that SmoothMethodType.get does not resolve falls back to LINEAR, so a menu
			// item whose command names no method still adds a linear smoother.
			SmoothMethodType type = SmoothMethodType.get(e.getActionCommand());
			if (type == null) {
				type = SmoothMethodType.LINEAR;
			}
			final AddSmoothAction addSmoothAction = new AddSmoothAction(type);
			this.graphboard.getModel().apply(addSmoothAction);

		} catch (final NviznModelException nex) {
			this.graphboard.getErrorHandler().handleThrowable(nex);
		}
	}
}
