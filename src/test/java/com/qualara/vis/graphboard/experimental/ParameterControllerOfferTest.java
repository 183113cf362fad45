/*
 * Loads a one-variable area chart with a nearest-neighbour density statistic into a Graphboard,
 * selects the area element, and checks that AddParameterControllerAction becomes enabled. The test
 * is skipped without a display, since a Graphboard needs one.
 */
package com.qualara.vis.graphboard.experimental;

import static org.junit.Assert.assertTrue;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.specification.element.ElementSpecification;

import java.awt.GraphicsEnvironment;
import java.io.StringReader;

import org.junit.Assume;
import org.junit.Test;

public class ParameterControllerOfferTest {

	/** An element with a nearest-neighbour density offers a controller for its neighbours. */
	@Test
	public void nearestNeighborDensityIsControlled() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Graphboard graphboard = new Graphboard();
		NviznModel model = graphboard.getModel();
		// Three rows of an integer variable c; the area puts c on x and asks for 4 neighbours, one
		// more than there are rows.
		model.read(new StringReader("<?xml version=\"1.0\"?><graphboard version=\"1.1\"><visualization version=\"2.2\">"
				+ "<embeddedSource id=\"data\"><names>c</names><types>int</types>"
				+ "<row>5</row><row>15</row><row>9</row></embeddedSource>"
				+ "<sourceVariable id=\"c\" source=\"data\" sourceName=\"c\" categorical=\"false\"/>"
				+ "<graph><coordinates><dimension/><dimension/></coordinates>"
				+ "<area><nearestNeighborDensityStatistic neighbors=\"4\"/><x variable=\"c\"/></area></graph>"
				+ "</visualization><stylesheet></stylesheet></graphboard>"));
		// The action is built before the selection is set, so isEnabled must reflect a selection
		// made after construction.
		AddParameterControllerAction action = new AddParameterControllerAction(graphboard);
		ElementSpecification area = model.getVisualizationSpecification()
				.findDescendantsOfType(ElementSpecification.class)[0];
		// The area is selected at ALL level, the same level the other action tests use.
		model.setHitInformation(HitInfo.makeSimple(area), ElementSelectionLevel.ALL);
		assertTrue(action.isEnabled());
	}
}
