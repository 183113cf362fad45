/*
 * Adds a smoothing line to the model, with the smoothing method chosen from the triggering event's
 * action command. A null event is reported through the graphboard's error handler. A command that
 * maps to no method falls back to linear smoothing.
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

	public AddLineWithSmootherAction(Graphboard graphboard, Icon icon) {
		super(getName(), icon);
		this.graphboard = graphboard;
	}

	private static String getName() {
		return ActionInternationalization.getLocalizedMessage("smoothLine");
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// Throwing here sends the missing-event case to the same catch and error handler as
			// model failures.
			if (e == null)
				throw new NviznModelException(
						new Throwable(
								ActionInternationalization
										.getLocalizedMessage("noEvent")));
			SmoothMethodType autoLinear = SmoothMethodType.get(e
					.getActionCommand());
			// SmoothMethodType.get returns null when the command text names no method, which makes
			// linear the default.
			if (autoLinear == null)
				autoLinear = SmoothMethodType.LINEAR;
			AddSmoothAction autoLinearAction = new AddSmoothAction(autoLinear);
			graphboard.getModel().apply(autoLinearAction);
		} catch (NviznModelException ex) {
			graphboard.getErrorHandler().handleThrowable(ex);
		}
	}
}
