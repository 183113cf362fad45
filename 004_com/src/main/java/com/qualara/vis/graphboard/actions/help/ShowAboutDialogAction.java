package com.qualara.vis.graphboard.actions.help;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

/**
 * An action to show the about box. Given access to an aboutbox object this action handles the actions of making
 * that box visible.  
 *
 */
public class ShowAboutDialogAction extends AbstractAction
{

	/**
	 * Stays null until setAboutBox is called; until then the action does nothing when invoked.
	 */
	private JDialog aboutBox;

	public ShowAboutDialogAction(Graphboard graphboard)
	{
		super(ActionInternationalization.getLocalizedMessage("about"));
	}

	/**
	 * Shows the box set most recently; the graphboard argument of the constructor is not kept.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (aboutBox != null)
		{
			aboutBox.setVisible(true);
		}
	}

	public void setAboutBox(JDialog aboutBox)
	{
		this.aboutBox = aboutBox;
	}
}
