/*
 * JUnit tests for the line-guide action, each starting from setUp's specification of two frames
 * that each hold one empty graph. Each case builds the action with one constructor, applies it,
 * then reads back the graphs' guides and checks which coordinates were set and which stayed null.
 * Values are compared as doubles with a tolerance of 0.1, so any value from 2.9 to 3.1 read back
 * for 3.0 would pass.
 */
package com.qualara.vis.action.guide;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;

import junit.framework.TestCase;

/**
 * Test the AddLineGuideAction class.
 * 
 */

public class AddLineGuideActionTest extends TestCase {

	private VisualizationSpecification visSpec;
	/**
	 * Ends as the second graph built in setUp; testConstructorWithNullisXGraph1 targets it.
	 */
	private GraphSpecification graphSpec;
	private PointSpecification pointSpec;
	/**
	 * The constant 3.0, used as the line position and as x1 in the two-point case.
	 */
	private DataValue value1 = new DataValue(3.0);

	@Override
	public void setUp() {

		SourceVariableSpecification var1 = new SourceVariableSpecification(
				"var1", null);
		SourceVariableSpecification var2 = new SourceVariableSpecification(
				"var2", null);
		SpecificationConverter.setId(var1, "var1");
		SpecificationConverter.setId(var2, "var2");

		visSpec = new VisualizationSpecification();
		// Two frames with one graph each give the two graphs that an action with no target is
		// expected to reach.
		for (int i = 0; i < 2; i++) {
			pointSpec = new PointSpecification();
			pointSpec.setX(var1);
			pointSpec.setY(var2);
			graphSpec = new GraphSpecification();
			visSpec.addFrame(graphSpec);
		}
	}

	public void testConstructorWithNullisX() throws VisualizationException {
		// Each test first confirms that the first graph starts with no guides.
		GuideSpecification[] guides = getGuideSpecifications(visSpec, 0);
		assertEquals(0, guides.length);

		// Test 1: perform action
		AddLineGuideAction action = new AddLineGuideAction(value1, null);
		action.modify(visSpec);

		// Test 2: test target
		guides = getGuideSpecifications(visSpec, 0);
		assertEquals(1, guides.length); // Added to 1st graph
		LineGuideSpecification lineGuide = (LineGuideSpecification) guides[0];
		assertEquals(value1.toDouble(), lineGuide.getX().toDouble(), .1);
		assertNull(lineGuide.getY());
		assertNull(lineGuide.getX2());

		// The second graph holds its own copy with the same X.
		guides = getGuideSpecifications(visSpec, 1);
		assertEquals(1, guides.length); // Added to 2nd graph
		lineGuide = (LineGuideSpecification) guides[0];
		assertEquals(value1.toDouble(), lineGuide.getX().toDouble(), .1);
		assertNull(lineGuide.getY());
		assertNull(lineGuide.getX2());
	}

	public void testConstructorX() throws VisualizationException {
		GuideSpecification[] guides = getGuideSpecifications(visSpec, 0);
		assertEquals(0, guides.length);

		// Test 1: perform action
		AddLineGuideAction action = new AddLineGuideAction(value1, DimensionType.X);
		action.modify(visSpec);

		// Test 2: test target
		guides = getGuideSpecifications(visSpec, 0);
		assertEquals(1, guides.length); // Added to 1st graph
		LineGuideSpecification lineGuide = (LineGuideSpecification) guides[0];
		assertEquals(value1.toDouble(), lineGuide.getX().toDouble(), .1);
		assertNull(lineGuide.getY());
		assertNull(lineGuide.getX2());

		guides = getGuideSpecifications(visSpec, 1);
		assertEquals(1, guides.length); // Added to 2nd graph
		lineGuide = (LineGuideSpecification) guides[0];
		assertEquals(value1.toDouble(), lineGuide.getX().toDouble(), .1);
		assertNull(lineGuide.getY());
		assertNull(lineGuide.getX2());
	}

	public void testConstructorY() throws VisualizationException {
		GuideSpecification[] guides = getGuideSpecifications(visSpec, 0);
		assertEquals(0, guides.length);

		// Test 1: perform action
		AddLineGuideAction action = new AddLineGuideAction(value1, DimensionType.Y);
		action.modify(visSpec);

		// Test 2: test target
		guides = getGuideSpecifications(visSpec, 0);
		assertEquals(1, guides.length); // Added to 1st graph
		LineGuideSpecification lineGuide = (LineGuideSpecification) guides[0];
		assertNull(lineGuide.getX());
		assertEquals(value1.toDouble(), lineGuide.getY().toDouble(), .1);
		assertNull(lineGuide.getX2());

		guides = getGuideSpecifications(visSpec, 0);
		assertEquals(1, guides.length); // Still one guide on 1st graph
		lineGuide = (LineGuideSpecification) guides[0];
		assertNull(lineGuide.getX());
		assertEquals(value1.toDouble(), lineGuide.getY().toDouble(), .1);
		assertNull(lineGuide.getX2());
	}
	
	public void testConstructorZ() throws VisualizationException {
        GuideSpecification[] guides = getGuideSpecifications(visSpec, 0);
        assertEquals(0, guides.length);

        // Test 1: perform action
        AddLineGuideAction action = new AddLineGuideAction(value1, DimensionType.Z);
        action.modify(visSpec);

        // Test 2: test target
        guides = getGuideSpecifications(visSpec, 0);
        assertEquals(1, guides.length); // Added to 1st graph
        LineGuideSpecification lineGuide = (LineGuideSpecification) guides[0];
        assertNull(lineGuide.getX());
        assertNull(lineGuide.getY());
        // Only Z reads back as 3.0; X2 stays null, as in the single-axis cases.
        assertEquals(value1.toDouble(), lineGuide.getZ().toDouble(), .1);
        assertNull(lineGuide.getX2());

        guides = getGuideSpecifications(visSpec, 0);
        assertEquals(1, guides.length); // Still one guide on 1st graph
        lineGuide = (LineGuideSpecification) guides[0];
        assertNull(lineGuide.getX());
        assertEquals(value1.toDouble(), lineGuide.getZ().toDouble(), .1);
        assertNull(lineGuide.getX2());
    }

	public void testConstructorX1Y1X2Y2() throws VisualizationException {
		GuideSpecification[] guides = getGuideSpecifications(visSpec, 0);
		assertEquals(0, guides.length);

		DataValue y1 = new DataValue(6.0);
		DataValue x2 = new DataValue(20.0);
		DataValue y2 = new DataValue(51.0);

		// Test 1: perform action
		AddLineGuideAction action = new AddLineGuideAction(value1, y1, x2, y2);
		action.modify(visSpec);

		// Test 2: test target
		guides = getGuideSpecifications(visSpec, 0);
		assertEquals(1, guides.length); // Added to 1st graph
		LineGuideSpecification lineGuide = (LineGuideSpecification) guides[0];
		// The two-point form sets only the endpoint coordinates; the single-axis X and Y stay
		// null.
		assertNull(lineGuide.getX());
		assertNull(lineGuide.getY());
		assertEquals(value1.toDouble(), lineGuide.getX1().toDouble(), .1);
		assertEquals(y1.toDouble(), lineGuide.getY1().toDouble(), .1);
		assertEquals(y2.toDouble(), lineGuide.getY2().toDouble(), .1);
		assertEquals(x2.toDouble(), lineGuide.getX2().toDouble(), .1);

		// The second graph carries the same endpoints.
		guides = getGuideSpecifications(visSpec, 1);
		assertEquals(1, guides.length); // Added to 2nd graph
		lineGuide = (LineGuideSpecification) guides[0];
		assertNull(lineGuide.getX());
		assertNull(lineGuide.getY());
		assertEquals(value1.toDouble(), lineGuide.getX1().toDouble(), .1);
		assertEquals(y1.toDouble(), lineGuide.getY1().toDouble(), .1);
		assertEquals(y2.toDouble(), lineGuide.getY2().toDouble(), .1);
		assertEquals(x2.toDouble(), lineGuide.getX2().toDouble(), .1);

		guides = getGuideSpecifications(visSpec, 1);
		assertEquals(1, guides.length);
	}

	// Test adding a guide to a specific graph
	public void testConstructorWithNullisXGraph1()
			throws VisualizationException {

		GuideSpecification[] guides = getGuideSpecifications(visSpec, 0);
		assertEquals(0, guides.length);

		// Test 1: perform action
		AddLineGuideAction action = new AddLineGuideAction(value1, null);

		// Target the second graph specification in the vis spec. 
		action.setTargetSpec(graphSpec);
		// With a target set, modify touches only that graph, so the first graph gets nothing.
		action.modify(visSpec);

		// Test 2: test target
		guides = getGuideSpecifications(visSpec, 0);
		assertEquals(0, guides.length); // Nothing added to first graph

		guides = getGuideSpecifications(visSpec, 1);

		assertEquals(1, guides.length);
		LineGuideSpecification lineGuide = (LineGuideSpecification) guides[0];
		// The targeted guide is the same X = 3.0 line that a call with no target would add.
		assertEquals(value1.toDouble(), lineGuide.getX().toDouble(), .1);
		assertNull(lineGuide.getY());
		assertNull(lineGuide.getX2());
	}

	/**
	 * Picks the graph by its position among the graphs found below the visualization; an index
	 * past them throws ArrayIndexOutOfBoundsException, because this helper has no fallback.
	 */
	private GuideSpecification[] getGuideSpecifications(
			VisualizationSpecification visSpec, int graphIndex) {
		GraphSpecification graphSpec = visSpec
				.findDescendantsOfType(GraphSpecification.class)[graphIndex];
		return graphSpec.getGuideSpecifications();
	}

}
