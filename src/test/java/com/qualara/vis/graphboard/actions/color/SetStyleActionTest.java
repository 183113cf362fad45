/*
 * Loads a point chart from an inline document into a new Graphboard, selects the whole point
 * element and asks SetRotationAction whether it is enabled. The two calls differ only in the
 * aesthetic markup placed inside the point element.
 */
package com.qualara.vis.graphboard.actions.color;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.symbol.SetRotationAction;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.specification.element.ElementSpecification;

import java.awt.GraphicsEnvironment;
import java.io.StringReader;

import org.junit.Assume;
import org.junit.Test;

public class SetStyleActionTest {

	/**
	 * Builds a document with two rows, a categorical x and a numeric y; aesthetics is spliced
	 * inside the point element, and an empty string adds no aesthetic.
	 */
	private static String points(String aesthetics) {
		return "<?xml version=\"1.0\"?><graphboard version=\"1.1\"><visualization version=\"2.2\">"
				+ "<embeddedSource id=\"data\"><names>a;c</names><types>string;int</types>"
				+ "<row>A;5</row><row>B;15</row></embeddedSource>"
				+ "<sourceVariable id=\"a\" source=\"data\" sourceName=\"a\" categorical=\"true\"/>"
				+ "<sourceVariable id=\"c\" source=\"data\" sourceName=\"c\" categorical=\"false\"/>"
				+ "<graph><coordinates><dimension/><dimension/></coordinates>"
				+ "<point><x variable=\"a\"/><y variable=\"c\"/>" + aesthetics + "</point></graph>"
				+ "</visualization><stylesheet></stylesheet></graphboard>";
	}

	private static boolean rotationEnabledForAllPoints(String aesthetics) throws Exception {
		Graphboard graphboard = new Graphboard();
		NviznModel model = graphboard.getModel();
		model.read(new StringReader(points(aesthetics)));
		// The first ElementSpecification found is the point, which is the only element in the
		// chart.
		ElementSpecification point = model.getVisualizationSpecification()
				.findDescendantsOfType(ElementSpecification.class)[0];
		// The selection covers the whole element at ALL level, and the action is built only after
		// it is set.
		model.setHitInformation(HitInfo.makeSimple(point), ElementSelectionLevel.ALL);
		return new SetRotationAction(graphboard).isEnabled();
	}

	/** The rotation of all points is set by style only when no rotation aesthetic drives it. */
	@Test
	public void rotationStyleIsOfferedOnlyWithoutRotationAesthetic() throws Exception {
		// A Graphboard needs a display, so the test is skipped without one.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		assertTrue(rotationEnabledForAllPoints(""));
		// With rotation bound to variable c, the action is expected to be disabled.
		assertFalse(rotationEnabledForAllPoints("<rotation variable=\"c\"/>"));
	}
}
