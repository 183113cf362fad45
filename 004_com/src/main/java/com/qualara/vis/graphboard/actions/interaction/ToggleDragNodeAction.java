/*
 * Toggles dragging of graph nodes: performing the action either adds a node-drag interaction
 * through the model or flips the active flag on each existing drag specification. Model events
 * enable it only when the specification contains a graph layout, and mark it active when any drag
 * specification exists.
 */
package com.qualara.vis.graphboard.actions.interaction;

import com.qualara.vis.action.interactivity.AddNodeDragAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.interaction.DragElementSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * An {@link Action} to toggle dragging of items on or off. If no drag specification exists yet, one is added.
 * 
 */
public class ToggleDragNodeAction extends GraphboardToggleInteractionAction implements NviznModelEventListener
{
	private Graphboard graphboard;

	public ToggleDragNodeAction(Graphboard graphboard, Icon icon)
	{
		super(graphboard, icon);
		this.graphboard = graphboard;
		graphboard.getModel().addListener(this);
		// Runs the listener once so the initial state reflects the loaded specification.
		modelChanged(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
	}

	public void doAction() throws NviznModelException
	{
		NviznModel model = graphboard.getModel();
		DragElementSpecification[] dragElements = model.getVisualizationSpecification()
				.findDescendantsOfType(DragElementSpecification.class);
		// With no drag specification the model action adds one; existing ones are changed in place
		// instead.
		if (dragElements.length == 0)
		{
			model.apply(new AddNodeDragAction());
		}
		else
		{
			for (int i = 0; i < dragElements.length; i++)
			{
				Boolean active = dragElements[i].isActive();
				// A null flag is treated as active, so it becomes false; TRUE becomes false and
				// FALSE becomes true.
				dragElements[i].setActive(active == null ? false : !active.booleanValue());
			}
			// The flags were changed directly on the specifications, so listeners are notified
			// explicitly.
			model.fireChanged();
		}
	}

	/**
	 * Edge specifications have an attach statistic with the attached element referenced. This is used to create new
	 * interactivity DragElementSpecifications.
	 */
	private DragElementSpecification[] createDragSpecForLinkAttachedElements() throws NviznModelException
	{
		// Returns null when there is no specification or no edges; otherwise one new drag
		// specification per attach statistic with a non-null target, which can be an empty array.
		VisualizationSpecification visSpec = graphboard.getModel().getVisualizationSpecification();
		if (visSpec == null) return null;

		Specification[] edgeSpecs = visSpec.findDescendantsOfType(EdgeSpecification.class);
		if (edgeSpecs == null || edgeSpecs.length < 1) return null;

		// Sized for one entry per edge; an edge with several attach statistics simply grows the
		// list.
		final List<DragElementSpecification> dragSpecs = new ArrayList<DragElementSpecification>(edgeSpecs.length);

		for (int i = 0; i < edgeSpecs.length; i++)
		{
			StatisticSpecification[] stats = ((EdgeSpecification) edgeSpecs[i]).getStatistics();
			for (int j = 0; j < stats.length; j++)
			{
				StatisticSpecification stat = stats[j];
				if (stat instanceof AttachSpecification)
				{
					ElementSpecification target = ((AttachSpecification) stat).getTarget();
					if (target != null)
					{
						DragElementSpecification dragElemSpec = new DragElementSpecification();
						dragElemSpec.setTarget(target);
						dragSpecs.add(dragElemSpec);
					}
				}
			}
		}
		return dragSpecs.toArray(new DragElementSpecification[dragSpecs.size()]);
	}

	public void modelChanged(NviznModelEvent event)
	{
		if (event.getType() == NviznModelEvent.SPECIFICATION_CHANGED)
		{
			setEnabled(InteractionUtilities.containsGraphLayout(graphboard));
			// Active reflects only whether a drag specification exists, not the value of its
			// active flag.
			setActive(InteractionUtilities.containsInteraction(graphboard, DragElementSpecification.class));
		}
	}
}
