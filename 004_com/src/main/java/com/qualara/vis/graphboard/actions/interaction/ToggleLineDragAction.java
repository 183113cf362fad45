/*
 * Toggles the line guide controller interaction: performing it first applies a remove action for
 * line guide controllers and, when that reports false, applies an add action. Model events keep it
 * enabled whenever a specification is loaded and active when a line guide controller is present.
 */
package com.qualara.vis.graphboard.actions.interaction;

import com.qualara.vis.action.interactivity.AddLineGuideControllerAction;
import com.qualara.vis.action.interactivity.RemoveInteractionAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.interaction.LineGuideControllerSpecification;

import javax.swing.Icon;

public class ToggleLineDragAction extends GraphboardToggleInteractionAction implements NviznModelEventListener
{
	private Graphboard graphboard;

	public ToggleLineDragAction(Graphboard graphboard, Icon icon)
	{
		super(graphboard, icon);
		this.graphboard = graphboard;
		// Sets the initial state from the current model; listener registration happens in the
		// superclass constructor.
		modelChanged(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
	}

	public void doAction() throws NviznModelException
	{
		NviznModel model = graphboard.getModel();
		// The boolean from apply is taken as whether a removal took place; false leads to adding a
		// new controller.
		if (!model.apply(new RemoveInteractionAction(LineGuideControllerSpecification.class)))
		{
			model.apply(new AddLineGuideControllerAction());			
		}
	}

	public void modelChanged(NviznModelEvent event)
	{
		if (event.getType() == NviznModelEvent.SPECIFICATION_CHANGED)
		{
			setEnabled(InteractionUtilities.containsSpec(graphboard));
			setActive(InteractionUtilities.containsInteraction(graphboard, LineGuideControllerSpecification.class));
		}
	}
}
