/*
 * Help menu action that asks the graphboard's help handler to show one fixed help topic, HELP_ID;
 * its menu label comes from the localized "topics" message.
 */
package com.qualara.vis.graphboard.actions.help;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HelpTopicAction extends AbstractAction
{
	private final Graphboard graphboard;
	private static final String HELP_ID = "visworkbench_intro";

	public HelpTopicAction(Graphboard graphboard)
	{
		super( ActionInternationalization.getLocalizedMessage("topics"));
		this.graphboard = graphboard;
	}

	public void actionPerformed(ActionEvent e)
	{
		graphboard.getHelpHander().handleHelp(HELP_ID);
	}
}
