/*
 * Menu action that, when fired, asks the graphboard's help handler to show the fixed help topic in
 * HELP_ID; its label comes from the UI resource bundle key "topics".
 */
package com.qualara.vis.graphboard.actions.help;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HelpTopicAction extends AbstractAction {

	private final Graphboard graphboard;

	private static final String HELP_ID = "visworkbench_intro";

	public HelpTopicAction(final Graphboard graphboard) {
		super(ActionInternationalization.UiBundle.getString("topics"));
		this.graphboard = graphboard;
	}

	public void actionPerformed(final ActionEvent e) {
		this.graphboard.getHelpHander().handleHelp(HelpTopicAction.HELP_ID);
	}
}
