/*
 * Checks that the major-tick values action writes base and delta into an axis's major ticks, and
 * that a dimension-based action reaches only the axis of its own dimension.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

public class SetMajorTicksValuesActionTest extends SetTicksActionTest {
	
	public void testSetBase() throws VisualizationException {
				
		axis11.setMajorTickChild(majorTicks);
		
		// Both values are non-null, so both are written without needing the force flags.
		SetMajorTickValuesAction action = new SetMajorTickValuesAction(axis11, new DataValue(22.0), new Double(7));
		action.modify(visSpec);
		
		assertEquals(new Double(7), majorTicks.getDelta());
		assertEquals(new DataValue(22.0), majorTicks.getBase());
	}
	
	public void testCorrectDimensionApplication() throws VisualizationException {
		VisualizationSpecification top = new VisualizationSpecification();
		GraphSpecification graph = new GraphSpecification();
		top.addFrame(graph);
		graph.addCoordinates(new CoordinatesSpecification(3, true));
		
		// The base is null and not forced, so only the delta of 5 is written, and only to the X
		// axis at dimension index 0.
		new SetMajorTickValuesAction(DimensionType.X, null, new Double(5)).modify(top);
		assertEquals(5.0, getAxis(graph, 0).getDelta().doubleValue(), 0.001);
		assertNull(getAxis(graph, 1).getDelta());
		assertNull(getAxis(graph, 2).getDelta());

		// Setting Z afterwards must leave X at 5 and Y still null, showing each action reaches
		// only its own dimension's axis.
		new SetMajorTickValuesAction(DimensionType.Z, null, new Double(3)).modify(top);
		assertEquals(5.0, getAxis(graph, 0).getDelta().doubleValue(), 0.001);
		assertNull(getAxis(graph, 1).getDelta());
		assertEquals(3.0, getAxis(graph, 2).getDelta().doubleValue(), 0.001);
	}

	/**
	 * Returns the major ticks of the first axis of the given dimension, in the graph's first
	 * coordinates block.
	 */
	private MajorTicksSpecification getAxis(GraphSpecification graph, int dim) {
		CoordinatesSpecification coords = graph.getCoordinatesSpecifications()[0];
		return coords.getDimensionSpecifications()[dim].getAxisSpecifications()[0].getMajorTickChild();
	}


}
