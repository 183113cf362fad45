/*
 * Checks that a CompositeAction given a graph index that is then cleared with clearTargets applies
 * its wrapped AddPolarCoordinatesAction to both graphs, each receiving exactly one polar
 * transform.
 */
package com.qualara.vis.action;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.action.coordinate.AddPolarCoordinatesAction;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;

import org.junit.Test;

public class CompositeActionTest {

	@Test
	public void clearedTargetsAreClearedInTheContainedActionsToo() throws Exception {
		VisualizationSpecification top = new VisualizationSpecification();
		GraphSpecification first = new GraphSpecification();
		GraphSpecification second = new GraphSpecification();
		top.addFrame(first);
		top.addFrame(second);

		CompositeAction polar = new CompositeAction(new AddPolarCoordinatesAction());
		// The index is set and then cleared, so the result shows that clearTargets also reaches
		// the contained action.
		polar.setTargetGraphIndex(2);
		polar.clearTargets();
		polar.modify(top);

		assertEquals(1, first.findDescendantsOfType(PolarTransformSpecification.class).length);
		assertEquals(1, second.findDescendantsOfType(PolarTransformSpecification.class).length);
	}
}
