/*
 * Swing action that applies a ConvertToEmbeddedAction to the graphboard's model, built from the
 * graphboard's user sources and credentials, then tells the user the outcome in a message box. The
 * boolean returned by apply chooses between the localized embedded and not-embedded messages.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

	/**
	 * Action to convert the Graphboards data sources to embedded form.
	 * 
	 */
	public class ConvertSourcesToEmbeddedAction extends AbstractAction {

		private final Graphboard graphboard;

		public ConvertSourcesToEmbeddedAction(Graphboard graphboard) {
			super(ActionInternationalization.getLocalizedMessage("convertToEmbedded"));
			this.graphboard = graphboard;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				String message;
				// A true result from apply selects dataWasEmbedded; a false result selects
				// dataNotEmbedded.
				if (graphboard.getModel().apply(
						new ConvertToEmbeddedAction(graphboard.getUserSources(), graphboard
								.getCredentials()))) {
					message = ActionInternationalization.getLocalizedMessage("dataWasEmbedded");
				} else {
					message = ActionInternationalization.getLocalizedMessage("dataNotEmbedded");
				}
				JOptionPane.showMessageDialog(graphboard, message);
			} catch (NviznModelException e1) {
				graphboard.getErrorHandler().handleThrowable(e1);
			}
		}

}
