/*
 * Sets the jitter position modifier, PositionModifierType.JITTER_JOINT_NORMAL, on the graphboard's
 * model by applying a SetPositionModifierAction when fired; a model exception is handed to the
 * graphboard's error handler instead of propagating to Swing.
 */
package com.qualara.vis.graphboard.actions.position;

import com.qualara.vis.action.element.SetPositionModifierAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.element.PositionModifierType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Add jitter position modifier to the spec
 */
public class AddJitterAction extends AbstractAction {

	private final Graphboard graphboard;

	public AddJitterAction(final Graphboard graphboard, final Icon icon) {
		// The action is given no text name, only the icon, so a button built from it shows just
		// the icon.
		super(null, icon);
		this.graphboard = graphboard;
	}

	private static String getName() {
		return ActionInternationalization.UiBundle.getString("smoothLine");
	}

	public void actionPerformed(final ActionEvent e) {
		try {
			final SetPositionModifierAction spmAction = new SetPositionModifierAction(
					PositionModifierType.JITTER_JOINT_NORMAL);
			this.graphboard.getModel().apply(spmAction);

		} catch (final NviznModelException nex) {
			this.graphboard.getErrorHandler().handleThrowable(nex);
		}
	}
}
