/*
 * Base for toggle actions bound to a graphboard: either constructor registers the instance as a
 * model listener. Performing the action runs the subclass's doAction and passes any Throwable, not
 * only model exceptions, to the graphboard's error handler instead of letting it escape the Swing
 * event.
 */
package com.qualara.vis.graphboard.actions.interaction;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public abstract class GraphboardToggleInteractionAction extends StatefulAction implements NviznModelEventListener
{
	private final Graphboard graphboard;

	protected GraphboardToggleInteractionAction(Graphboard graphboard, Icon icon)
	{
		super(null, icon);
		this.graphboard = graphboard;
		graphboard.getModel().addListener(this);
	}

	protected GraphboardToggleInteractionAction(Graphboard graphboard, String label)
	{
		super(label, null);
		this.graphboard = graphboard;
		graphboard.getModel().addListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			doAction();
		}
		catch (Throwable t)
		{
			graphboard.getErrorHandler().handleThrowable(t);
		}
	}

	public abstract void doAction() throws NviznModelException;
}
