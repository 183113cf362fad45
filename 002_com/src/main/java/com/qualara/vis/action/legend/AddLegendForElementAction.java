/*
 * Puts chart elements into a legend for non-aesthetic items. Each element is renamed to the label
 * when one is given and then added as a target of a legend. getLegend reuses the first suitable
 * legend reachable from the graph, and otherwise creates a new one in a container beside the
 * graph.
 */
package com.qualara.vis.action.legend;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.legend.LegendSpecification;

public class AddLegendForElementAction extends AbstractLegendAction {
	private final String label;
	public AddLegendForElementAction() {
		// No title, no label and a null location, which the superclass turns into RIGHT.
		this(null, null, null);
	}
	public AddLegendForElementAction(String title, String label, LocationPartType location) {
		super(ACTS_ON_MULTIPLE_ELEMENTS, title, location);
		this.label = label;
	}

	public Specification modifyElement(ElementSpecification element, GraphSpecification graph, VisualizationSpecification spec) throws VisualizationException {
		// With a null label the element keeps its current name.
		if (label != null) {
			element.setName(label);
		}
		
		LegendSpecification legend = getLegend(spec, graph);
		legend.addLegendTarget(element);
		
		return legend;
	}
	
	private LegendSpecification getLegend(VisualizationSpecification spec, GraphSpecification graph) {
		// Reusing the first legend with no aesthetic targets means elements from later calls share
		// one legend instead of each creating its own.
		LegendSpecification legend = super.findLegendForNonAestheticItems(graph);
			if (legend != null) return legend;
		ContainerFrameSpecification container = getContainerAttachedToGraph(graph, spec);
		return addLegendToContainer(container);
	}
}
