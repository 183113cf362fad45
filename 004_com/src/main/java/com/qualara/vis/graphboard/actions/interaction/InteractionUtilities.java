/*
 * Static checks on the graphboard's current visualization specification, used to set action state;
 * every check returns false when the model throws a NviznModelException.
 */
package com.qualara.vis.graphboard.actions.interaction;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;

class InteractionUtilities
{
	public static boolean containsSpec(Graphboard graphboard)
	{
		try
		{
			// True as soon as a specification is loaded, whatever it contains.
			return graphboard.getModel().getVisualizationSpecification() != null;
		}
		catch (NviznModelException e)
		{
			return false;
		}
	}

	public static boolean containsGraphLayout(Graphboard graphboard)
	{
		try
		{
			// A null graphboard or a missing specification means no layout.
			if (graphboard == null) return false;

			VisualizationSpecification visSpec = graphboard.getModel().getVisualizationSpecification();
			if (visSpec == null) return false;

			// One or more layout statistics anywhere in the specification count.
			Specification[] layouts = visSpec.findDescendantsOfType(GraphLayoutStatisticSpecification.class);
			return layouts.length > 0;
		}
		catch (NviznModelException e)
		{
			return false;
		}
	}

	/**
	 * Top-level interaction specifications match by isAssignableFrom, so subclasses of the given
	 * type count; if none matches, any descendant of that type found by findDescendantsOfType also
	 * counts.
	 */
	public static boolean containsInteraction(Graphboard graphboard, Class specificationType)
	{
		try
		{
			if (graphboard != null)
			{
				VisualizationSpecification visSpec = graphboard.getModel().getVisualizationSpecification();
				if (visSpec == null) return false;

				InteractionSpecification[] interactions = visSpec.getInteractionSpecifications();
				for (int i = 0; i < interactions.length; i++)
				{
					if (specificationType.isAssignableFrom(interactions[i].getClass()))
					{
						return true;
					}
				}
				if (visSpec != null)
				{
					Specification[] descendantsOfType = visSpec.findDescendantsOfType(specificationType);
					return descendantsOfType.length > 0;
				}

			}
			// A null graphboard gives false.
			return false;
		}
		catch (NviznModelException e)
		{
			return false;
		}
	}
}
