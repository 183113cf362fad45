/*
 * Drives GuideSpecificationBuilder end to end: setUp builds a small chart item tree with a guide
 * under a frame, each test sets the guide's type and any parameters, FrameConverter turns the tree
 * into a VisualizationSpecification, and ChartFrame.makeChartFrames turns that into frames. The
 * first child frame is then passed to build, and the tests check how many guides come back and,
 * for the incomplete frame, the guide's parameter map.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.engine.builder.frame.ChartFrame;
import com.qualara.vis.engine.converter.FrameConverter;
import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.model.graphics.guides.Guide;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import junit.framework.TestCase;

public class GuideSpecificationBuilderTest extends TestCase {

	private ChartItem frameItem;
	private ChartItem guideItem;
	private GuideSpecificationBuilder builder;
	private Pool pool;

	/**
	 * A new pool and builder for each test keep styles and frames from one test out of the next.
	 */
	protected void setUp() throws Exception {
		pool = new Pool();
		FormatBuilder formatBuilder = new FormatBuilder(Locale.US); 
		builder = new GuideSpecificationBuilder(pool, formatBuilder);
		
		frameItem = new ChartItem("frame", new ChartItem("graph", null));
		guideItem = new ChartItem("guide", frameItem);
		guideItem.setAttribute("id", "guide1");
		
		// Create something for Guide to find...
		ChartItem elementItem = new ChartItem("element", frameItem);
		elementItem.setAttribute("id", "element1");
		elementItem.setAttribute("type", "point");
	}

	public void testDefaultFrame() throws Exception {
		guideItem.setAttribute("type", "frame");
		
		final VisualizationSpecification visSpec = new VisualizationSpecification();
		new FrameConverter().convertFrames(frameItem, visSpec);
		
		// No facet styles are declared, so a facet dimension count of 0 is enough; one guide item
		// should give one Guide.
		final List list = builder.build(getGraphFrame(visSpec), Locale.US, 0);
		assertEquals(1, list.size());
	}
	
	/**
	 * Converts the VisualizationSpecification into a model, and gets the first
	 * top-level graph frame.
	 */
	private ChartFrame getGraphFrame(final VisualizationSpecification visSpec) {
		final ChartFrame main = ChartFrame.makeChartFrames(visSpec, pool);
		// Takes the first child frame; the iterator throws if makeChartFrames made none.
		return main.getChildren().iterator().next();
	}

	public void testIncompleteFrame() throws Exception {
		guideItem.setAttribute("type", "frame");
		// Replaces the "guide1" id set in setUp.
		guideItem.setAttribute("id", "wireframe");
		ChartItem parameter = new ChartItem("parameter", guideItem);
		parameter.setAttribute("name", "complete");
		parameter.setAttribute("value", "false");
		
		final VisualizationSpecification visSpec = new VisualizationSpecification();
		new FrameConverter().convertFrames(frameItem, visSpec);
		
		final List list = builder.build(getGraphFrame(visSpec), Locale.US, 0);
		assertEquals(1, list.size());
		
		final Guide spec = (Guide) list.get(0);
		final Map map = spec.getParameters();
		// makeSpec sets "complete" only when it is non-null and stores it through toString, so the
		// map holds exactly one entry with the string "false".
		assertEquals(1, map.size());
		assertEquals("false", map.get("complete"));
	}
	
	public void testPlane() throws Exception {
		// No normal parameter is given, so only the guide count is checked.
		guideItem.setAttribute("type", "plane");
		
		final VisualizationSpecification visSpec = new VisualizationSpecification();
		new FrameConverter().convertFrames(frameItem, visSpec);
		
		final List list = builder.build(getGraphFrame(visSpec), Locale.US, 0);
		assertEquals(1, list.size());
	}
}
