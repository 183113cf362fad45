package com.qualara.vis.action.element;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionType;

/**
 * Adds a line or area element using <code>DistributionStatisticSpecification</code> to 
 * a graph frame.  The type of the element depends on the constructor parameter.
 * The new element uses the X variable of the first existing element in the frame.
 * If the coordinates have fewer than 2 dimensions, a second dimension is added.
 * 
 * A new element will not be added if any of the following conditions 
 * are true:
 * 
 *   1. The destination frame has no elements.
 *   2. The destination frame's coordinates use more than 2 dimensions.
 *   3. The first existing element has a Z variable.
 *   4. Any coordinate dimension has a cluster variable.
 */
public class AddDistributionAction extends SpecificationAction {
	private final DistributionType distribution;
	/**
	 * If Boolean.TRUE, an area element will be added, otherwise a line element will be added.
	 */
	private final Boolean isArea;

	public AddDistributionAction(DistributionType distribution) {
		this(distribution, null);
	}

	public AddDistributionAction(DistributionType distribution, Boolean isArea) {
		// ACTS_ON_MULTIPLE_GRAPHS lets the action touch each graph it targets. The tests pick one
		// graph with setTargetGraphIndex.
		super(ACTS_ON_MULTIPLE_GRAPHS);
		this.distribution = distribution;
		this.isArea = isArea;
	}

	public Specification modifyGraph(GraphSpecification graph,
			VisualizationSpecification spec) throws VisualizationException {
		ElementSpecification[] elementSpecs = graph.getElementSpecifications();
		// A frame without elements has no X variable to copy, so nothing is added.
		if (elementSpecs.length < 1) {
			return null;
		}
		
		// Only the first element decides the X variable and coordinates; the others are ignored.
		ElementSpecification density = makeElement(elementSpecs[0], graph);
		if (density == null) {
			return null;
		}
		graph.addElement(density);
		
		return density;
	}
	
	private ElementSpecification makeElement(ElementSpecification elementSpec, GraphSpecification graphSpec) {
		// When the element has no coordinates of its own, the graph's first coordinates are used.
		// This assumes the graph has at least one.
		CoordinatesSpecification coordsSpec = elementSpec.getCoordinates(); 
		if (coordsSpec == null) {
			coordsSpec = graphSpec.getCoordinatesSpecifications()[0];
		}
		
		DimensionSpecification[] dimSpecs = coordsSpec.getDimensionSpecifications();
		if (dimSpecs.length > 2) {
			return null;
		}
		// A cluster variable on any dimension blocks the new element.
		for (int i=0; i<dimSpecs.length; i++) {
			if ( dimSpecs[i].getClusterVariable() != null ) {
				return null;
			}
		}
		
		ElementSpecification element = null;		
		if (Boolean.TRUE.equals(isArea)) {
			element = new AreaSpecification();			
		} else {
			element = new LineSpecification();
		}
		
		element.setX(elementSpec.getX());	
		
		// This check comes after the element is created, but returning null still discards it
		// before anything in the graph is changed.
		if (elementSpec.getZ() != null) {
			return null;
		}
	
		// A one-dimensional coordinate system gets a second dimension to plot the density values.
		// This changes the shared coordinates, not just the new element.
		if (dimSpecs.length < 2) {
			coordsSpec.addDimension(new DimensionSpecification(false));
		}
		
		DistributionStatisticSpecification distributionSpec = new DistributionStatisticSpecification(distribution);
		element.addStatistic(distributionSpec);
		
		return element;
	}
}
