/*
 * Tests AddTransposeCoordinatesAction on a graph with no coordinates specification, which makes
 * the action add a default one, and checks the swap indices it stores. It also checks that a
 * second identical transpose removes both, while a different one is kept beside the first; the
 * inherited testModify uses the default X and Y swap.
 */
package com.qualara.vis.action.coordinate;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

import java.io.IOException;

public class AddTransposeCoordinatesActionTest extends CoordinatesActionTestCase {
	public void testBasicAddTranspose() throws IOException, VisualizationException {
		VisualizationSpecification top = new VisualizationSpecification();
		GraphSpecification graph = new GraphSpecification();
		top.addFrame(graph);

		// X and Z map to 1 and 3, so the stored pair is (1, 3).
		new AddTransposeCoordinatesAction(DimensionType.X, DimensionType.Z).modify(top);
		CoordinateTransformSpecification[] transforms = graph.getCoordinatesSpecifications()[0].getCoordinateTransformSpecifications();
		TransposeCoordinateSpecification spec = (TransposeCoordinateSpecification) transforms[0];
		assertEquals(1, spec.getDimensionsToSwap()[0]);
		assertEquals(3, spec.getDimensionsToSwap()[1]);

		// add twice in a row should cause the originals to be destroyed...
		new AddTransposeCoordinatesAction(DimensionType.X, DimensionType.Z).modify(top);
		// The repeat is equivalent and adjacent to the first transpose, so postProcess in
		// CoordinatesAction removes both.
		assertEquals(0, graph.getCoordinatesSpecifications()[0].getCoordinateTransformSpecifications().length);
	}

	public void testNotSameAddTranspose() throws IOException, VisualizationException {
		VisualizationSpecification top = new VisualizationSpecification();
		GraphSpecification graph = new GraphSpecification();
		top.addFrame(graph);

		// Reversed order Z, X still stores (1, 3) because the smaller index goes first.
		new AddTransposeCoordinatesAction(DimensionType.Z, DimensionType.X).modify(top);
		CoordinateTransformSpecification[] transforms = graph.getCoordinatesSpecifications()[0].getCoordinateTransformSpecifications();
		TransposeCoordinateSpecification spec = (TransposeCoordinateSpecification) transforms[0];
		assertEquals(1, spec.getDimensionsToSwap()[0]);
		assertEquals(3, spec.getDimensionsToSwap()[1]);

		// add twice in a row -different- should create two transforms
		new AddTransposeCoordinatesAction(DimensionType.Y, DimensionType.Z).modify(top);
		// Y, Z stores (2, 3), which the test expects not to be equivalent to (1, 3), so both
		// transforms stay.
		assertEquals(2, graph.getCoordinatesSpecifications()[0].getCoordinateTransformSpecifications().length);
	}

	protected CoordinateTransformSpecification getExpected() {
		return new TransposeCoordinateSpecification();
	}

	protected CoordinatesAction makeAction() {
		return new AddTransposeCoordinatesAction();
	}
}
