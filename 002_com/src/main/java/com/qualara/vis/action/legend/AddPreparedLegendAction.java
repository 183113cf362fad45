/*
 * Places an already built list of legends, in list order, into the container that
 * getContainerAttachedToGraph returns for one graph, and returns that container as the result of
 * modifyGraph.
 */
package com.qualara.vis.action.legend;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.util.Iterator;
import java.util.List;

/**
 * Utility class.  Restructures a given graph to place a set of legends in an attached container.
 * 
 */
public class AddPreparedLegendAction extends AbstractLegendAction {

	/**
	 * Raw list held as given, not copied. modifyGraph casts each element to LegendSpecification,
	 * so any other type fails there with ClassCastException.
	 */
	private final List legends;
	
	/**
	 * The graph becomes the target spec at construction time, so callers need not call
	 * setTargetSpec themselves. The location is handed to the superclass.
	 */
	public AddPreparedLegendAction(GraphSpecification graph, List legends, LocationPartType loc) {
		super(ACTS_ON_SINGLE_GRAPH, null, loc);
		this.legends = legends;
		this.setTargetSpec(graph);
	}
	

	public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification visSpec) throws VisualizationException {
		ContainerFrameSpecification container = getContainerAttachedToGraph(graph, visSpec);
		
		// An empty list leaves the container untouched, and the container is still returned.
		for (Iterator iterator = this.legends.iterator(); iterator.hasNext();) {
			LegendSpecification legend = (LegendSpecification)iterator.next();
			placeLegendInContainer(legend, container);
			
		}
		return container;
	}

}
