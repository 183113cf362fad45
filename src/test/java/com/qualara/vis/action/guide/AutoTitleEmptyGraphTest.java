package com.qualara.vis.action.guide;

import static org.junit.Assert.assertNull;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;

import org.junit.Test;

/**
 * Automatic axis titles for a graph that has coordinates but no elements yet.
 */
public class AutoTitleEmptyGraphTest {

	private static VisualizationSpecification emptyGraph() {
		VisualizationSpecification top = new VisualizationSpecification();
		GraphSpecification graph = new GraphSpecification();
		CoordinatesSpecification coordinates = new CoordinatesSpecification();
		// Two dimensions give axes to title, but with no element there is no variable to title
		// them with.
		coordinates.addDimension(new DimensionSpecification());
		coordinates.addDimension(new DimensionSpecification());
		graph.addCoordinates(coordinates);
		top.addFrame(graph);
		return top;
	}

	/** With no element there is no variable to title with, so no axis gets a title. */
	@Test
	public void graphWithoutElementsGetsNoAxisTitles() throws Exception {
		assertNull(new AutoTitleAction().modify(emptyGraph()));
		// The explicit constructor arguments don't change the result.
		assertNull(new AutoTitleAction(false, 1, null, false).modify(emptyGraph()));
	}
}
