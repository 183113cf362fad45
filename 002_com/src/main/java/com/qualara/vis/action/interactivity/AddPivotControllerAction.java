/*
 * Adds one pivot controller interaction to the visualization and does nothing if a pivot
 * controller already exists anywhere in it. The graph argument is never read; the action only
 * searches the visualization's descendants and adds to its interactions.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.PivotControllerSpecification;
import com.qualara.vis.util.Copyright;

/**
 * This action adds a {@link PivotControllerSpecification} to the GPL
 * specification.
 * 
 * @see PivotControllerSpecification
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class AddPivotControllerAction extends SpecificationAction
{
	/**
	 * Constructor
	 */
	public AddPivotControllerAction()
	{
		super(SpecificationAction.ACTS_ON_SINGLE_GRAPH);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.qualara.vis.action.SpecificationAction#modifyGraph(com.qualara.vis.specific
	 * ation.GraphSpecification,
	 * com.qualara.vis.specification.VisualizationSpecification)
	 */
	@Override
	public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification visualization) throws VisualizationException
	{
		PivotControllerSpecification[] controllers = visualization.findDescendantsOfType(PivotControllerSpecification.class);
		// If the search finds at least one controller, the method returns null without adding
		// anything, so running the action again never adds a second controller.
		if (controllers != null && controllers.length > 0)
		{
			return null;
		}
		PivotControllerSpecification controller = new PivotControllerSpecification();
		visualization.addInteraction(controller);
		// The newly created controller is the result of the action.
		return controller;
	}
}
