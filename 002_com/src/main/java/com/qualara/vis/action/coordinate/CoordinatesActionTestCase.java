/*
 * Shared test for coordinate actions: each subclass supplies its action through makeAction, and
 * testModify checks that one run adds exactly one transform to the graph's only coordinates
 * specification.
 */
package com.qualara.vis.action.coordinate;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;

import junit.framework.TestCase;

public abstract class CoordinatesActionTestCase extends TestCase {
	public void testModify() throws VisualizationException {
		CoordinatesAction action = makeAction();

		VisualizationSpecification spec = new VisualizationSpecification();
		GraphSpecification graphSpec = new GraphSpecification();
		CoordinatesSpecification coordsSpec = new CoordinatesSpecification();
		// The coordinates specification exists before the action runs, so the action adds its
		// transform to this object instead of creating a default one.
		graphSpec.addCoordinates(coordsSpec);
		spec.addFrame(graphSpec);
		action.modify(spec);
		CoordinateTransformSpecification[] coordTransformSpecs = coordsSpec.getCoordinateTransformSpecifications();
		assertEquals(1, coordTransformSpecs.length);
	}

	protected abstract CoordinateTransformSpecification getExpected();

	protected abstract CoordinatesAction makeAction();
}
