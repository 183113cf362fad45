/*
 * Applies three coordinate actions in one CompositeAction and checks that the transform chain is
 * an inset, then the polar transform, then an inset. A later four-argument
 * SetInsetCoordinatesAction leaves exactly one inset in the graph.
 */
package com.qualara.vis.action.coordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.InsetTransformSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;

import org.junit.Test;

/**
 * The coordinates property pane rebuilds a chain with one inset before and one after the other
 * transforms.
 */
public class InsetChainTest {

	@Test
	public void insetsAddedBesideEachOtherAreBothKept() throws Exception {
		VisualizationSpecification top = new VisualizationSpecification();
		GraphSpecification graph = new GraphSpecification();
		top.addFrame(graph);

		// The first inset sets only its second value (maxX 0.15) and the third sets only its first
		// (minX 0.1). The chain shows that the first action's inset goes before the polar
		// transform and the last one's goes after it.
		new CompositeAction(new SetInsetCoordinatesAction(0.0, 0.15, 0.0, 0.0, false), new AddPolarCoordinatesAction(),
				new SetInsetCoordinatesAction(0.1, 0.0, 0.0, 0.0, false)).modify(top);
		CoordinateTransformSpecification[] chain = graph.getCoordinatesSpecifications()[0].getCoordinateTransformSpecifications();
		assertEquals(3, chain.length);
		assertTrue(chain[1] instanceof PolarTransformSpecification);
		assertEquals(Double.valueOf(0.15), ((InsetTransformSpecification) chain[0]).getMaxX());
		assertEquals(Double.valueOf(0.1), ((InsetTransformSpecification) chain[2]).getMinX());

		// The four-argument form replaces both insets with a single one.
		new SetInsetCoordinatesAction(0.2, 0.2, 0.2, 0.2).modify(top);
		assertEquals(1, graph.findDescendantsOfType(InsetTransformSpecification.class).length);
	}
}
