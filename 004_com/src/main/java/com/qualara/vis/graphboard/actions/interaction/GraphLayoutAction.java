/*
 * Toolbar action that applies one graph layout type to the model and shows whether the current
 * graph already uses it. It listens to model events and, from the constructor on, derives enabled
 * and active state from the single layout statistic of the relevant graph: the graph under the hit
 * item, or else the sole graph of the specification. A null type stands for the network layout,
 * which is the active one when the layout carries other improvements.
 */
package com.qualara.vis.graphboard.actions.interaction;

import com.qualara.vis.action.statistic.SetGraphLayoutAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutType;
import com.qualara.vis.specification.statistic.graph.ImproveSpecification;
import com.qualara.vis.specification.statistic.graph.SwapSpecification;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class GraphLayoutAction extends StatefulAction implements NviznModelEventListener
{
	private final GraphLayoutType type;
	private final Graphboard graphboard;

	public GraphLayoutAction(Graphboard graphboard, GraphLayoutType type, Icon icon)
	{
		super(null, icon);
		this.type = type;
		this.graphboard = graphboard;
		graphboard.getModel().addListener(this);
		// Runs the listener once so the initial enabled and active state match the model.
		modelChanged(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			graphboard.getModel().apply(new SetGraphLayoutAction(type));
		}
		catch (NviznModelException exc)
		{
			graphboard.getErrorHandler().handleThrowable(exc);
		}
	}

	public void modelChanged(NviznModelEvent event)
	{
		// A model exception leaves the previous enabled and active state untouched; brushed
		// changes are ignored.
		try
		{
			if (event.getType() == NviznModelEvent.BRUSHED_CHANGED) return;

			GraphLayoutStatisticSpecification layout = getLayout();
			setEnabled(layout != null);
			if (layout != null)
			{
				setActive(matches(layout));
			}
		}
		catch (NviznModelException exc)
		{
		}
	}

	private GraphLayoutStatisticSpecification getLayout() throws NviznModelException
	{
		HitInfo hitItem = graphboard.getModel().getHitItem();
		final GraphSpecification graph;

		if (hitItem == null)
		{
			VisualizationSpecification visSpec = graphboard.getModel().getVisualizationSpecification();
			if (visSpec == null) return null;

			GraphSpecification[] graphSpecifications = visSpec.findDescendantsOfType(GraphSpecification.class);
			// Without a hit item, only a specification holding exactly one graph qualifies; zero
			// or several graphs give no layout.
			graph = graphSpecifications.length != 1 ? null : graphSpecifications[0];
		}
		else
		{
			graph = hitItem.getContainingGraph();
		}

		if (graph == null) return null;

		Specification[] children = graph.findDescendantsOfType(GraphLayoutStatisticSpecification.class);
		// The graph must hold exactly one layout statistic, otherwise the action is disabled.
		if (children.length != 1) return null;

		GraphLayoutStatisticSpecification layout = (GraphLayoutStatisticSpecification) children[0];

		return layout;
	}

	private boolean matches(GraphLayoutStatisticSpecification layout)
	{
		boolean result = true;
		if (layout.getInitialLayoutChild() == null)
		{
			result = false;
		}
		else
		{
			boolean noOtherImprovements = true;
			ImproveSpecification[] improvements = layout.getImprovementSpecifications();
			for (ImproveSpecification improvement : improvements)
			{
				final Boolean respectGroups = improvement.getRespectGroups();
				final boolean groupped = Boolean.TRUE.equals(respectGroups);
				// Swap improvements and improvements with respectGroups TRUE do not count as other
				// improvements; a null respectGroups counts like false.
				if (!(improvement instanceof SwapSpecification) && !groupped)
				{
					noOtherImprovements = false;
				}
			}
			// Example: improvements [swap, another with respectGroups TRUE] still compare the
			// initial layout type; one other improvement with respectGroups null makes only the
			// null-type action active.
			if (noOtherImprovements)
			{
				result = layout.getInitialLayoutChild().getType() == type;
			}
			else
			{
				result = type == null;
			}
		}
		return result;
	}

	@Override
	public String toString()
	{
		return "Layout-" + (type == null ? "network" : type);
	}
}
