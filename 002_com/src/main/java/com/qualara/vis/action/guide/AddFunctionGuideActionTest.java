/*
 * JUnit tests for the function-guide action, each run against a new specification built in setUp
 * with two frames that each hold one empty graph. The tests apply the action either with no target
 * or with the second graph as target, then read back each graph's guides and check the stored
 * expression, the expand-to-fit flag and the legend entries. Other cases check that malformed
 * expressions are rejected both when the action is built and by the static syntax check.
 */
package com.qualara.vis.action.guide;

import com.qualara.parser.SyntaxException;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.util.ParserUtilities;

import junit.framework.TestCase;

/**
 * Test the AddFunctionGuideAction class.
 * 
 */

public class AddFunctionGuideActionTest extends TestCase {

	private VisualizationSpecification visSpec;
	/**
	 * After setUp this holds the second graph built, which testTargetGraph1 uses as its only
	 * target.
	 */
	private GraphSpecification graphSpec;
	private PointSpecification pointSpec;
	/**
	 * Two expressions the parser accepts, plus bad, which testBadFunction expects the constructor
	 * to reject.
	 */
	private String y = "2*x + 4";
	private String x = "y/5";
	private String bad = "2x+4";

	@Override
	public void setUp() {

		SourceVariableSpecification var1 = new SourceVariableSpecification(
				"var1", null);
		SourceVariableSpecification var2 = new SourceVariableSpecification(
				"var2", null);
		SpecificationConverter.setId(var1, "var1");
		SpecificationConverter.setId(var2, "var2");

		visSpec = new VisualizationSpecification();
		// Two iterations give two frames, so an action with no target is expected to add one guide
		// to each of the two graphs.
		for (int i = 0; i < 2; i++) {
			pointSpec = new PointSpecification();
			pointSpec.setX(var1);
			pointSpec.setY(var2);
			graphSpec = new GraphSpecification();
			visSpec.addFrame(graphSpec);
		}
	}

	public void testX() throws VisualizationException {
		GuideSpecification[] guides = getGuideSpecifications(visSpec, 0);
		assertEquals(0, guides.length);

		// Test 1: perform action
		AddFunctionGuideAction action = new AddFunctionGuideAction(x);
		// No target is set, so modify applies the action to every graph.
		action.modify(visSpec);

		// Test 2: test target
		guides = getGuideSpecifications(visSpec, 0);
		assertEquals(1, guides.length); // Added to 1st graph
		FunctionGuideSpecification functionGuide = (FunctionGuideSpecification) guides[0];
		// The guide keeps the expression text exactly as it was given.
		assertEquals(x, functionGuide.getValue());

		guides = getGuideSpecifications(visSpec, 1);
		assertEquals(1, guides.length); // Added to 2nd graph
		functionGuide = (FunctionGuideSpecification) guides[0];

	}

	public void testY() throws VisualizationException {

		GuideSpecification[] guides = getGuideSpecifications(visSpec, 0);
		assertEquals(0, guides.length);

		// Test 1: perform action
		AddFunctionGuideAction action = new AddFunctionGuideAction(y);
		action.modify(visSpec);

		// Test 2: test target
		guides = getGuideSpecifications(visSpec, 0);
		assertEquals(1, guides.length); // Added to 1st graph
		FunctionGuideSpecification functionGuide = (FunctionGuideSpecification) guides[0];
		assertEquals(y, functionGuide.getValue());

		guides = getGuideSpecifications(visSpec, 1);
		assertEquals(1, guides.length); // Added to 2nd graph
		functionGuide = (FunctionGuideSpecification) guides[0];
		assertEquals(y, functionGuide.getValue());

	}

	public void testZ() throws VisualizationException, SyntaxException {

		GuideSpecification[] guides = getGuideSpecifications(visSpec, 0);
		assertEquals(0, guides.length);

		// Test 1: perform action
		AddFunctionGuideAction action = new AddFunctionGuideAction(y);
		action.modify(visSpec);

		// Test 2: test target
		guides = getGuideSpecifications(visSpec, 0);
		assertEquals(1, guides.length); // Added to 1st graph
		FunctionGuideSpecification functionGuide = (FunctionGuideSpecification) guides[0];
		assertEquals(y, functionGuide.getValue());

		guides = getGuideSpecifications(visSpec, 1);
		assertEquals(1, guides.length); // Added to 2nd graph
		functionGuide = (FunctionGuideSpecification) guides[0];

	}

	public void testAddToLegendAndExpandToFit() throws VisualizationException {
		GuideSpecification[] guides = getGuideSpecifications(visSpec, 0);
		assertEquals(0, guides.length);
		LegendSpecification[] legendSpecs = getLegendSpecifications(visSpec);
		assertEquals(0, legendSpecs.length);

		// Test 1: perform action
		AddFunctionGuideAction action = new AddFunctionGuideAction(x, x,
				Boolean.TRUE);
		// The name argument reuses the expression text and true asks for a legend entry;
		// expand-to-fit is set before modify because the action reads it once for each graph.
		action.setExpandToFit(Boolean.TRUE);
		action.modify(visSpec);

		// Test 2: test target
		guides = getGuideSpecifications(visSpec, 0);
		assertEquals(1, guides.length); // Added to 1st graph
		FunctionGuideSpecification functionGuide = (FunctionGuideSpecification) guides[0];
		assertEquals(x, functionGuide.getValue());
		assertTrue(functionGuide.getExpandToFit());

		guides = getGuideSpecifications(visSpec, 1);
		assertEquals(1, guides.length); // Added to 2nd graph
		functionGuide = (FunctionGuideSpecification) guides[0];

		legendSpecs = getLegendSpecifications(visSpec);
		// Each of the two guides triggers its own legend action, and the first legend must hold
		// exactly one target whose guide is set.
		assertEquals(2, legendSpecs.length); // One LegendSpecification per frame

		LegendTargetSpecification targets[] = legendSpecs[0]
				.getLegendTargetSpecifications();
		assertEquals(1, targets.length);
		assertNotNull(targets[0].getGuide());
	}

	public void testBadFunction() throws VisualizationException {
		try {
			// The constructor itself validates the expression, so building the action with bad
			// must throw before modify is ever reached.
			new AddFunctionGuideAction(bad);
			fail();
		} catch (BadParameterException ex) {
			// The parser's message can be recovered from the thrown exception.
			assertNotNull(ParserUtilities.getParserExceptionMessage(ex));
		}
	}

	public void testSyntaxParsing() {
		try {
			// The static check returns true for an accepted expression and throws, rather than
			// returning false, for a rejected one.
			assertTrue(AddFunctionGuideAction.isValidSyntax("4*x"));
		} catch (VisualizationException e) {
			fail();
		}

		try {
			AddFunctionGuideAction.isValidSyntax("4x");
			fail();
		} catch (VisualizationException ex) {
			// do nothing. exception expected
		}

	}

	// Test adding a guide to a specific graph
	public void testTargetGraph1() throws VisualizationException,
			SyntaxException {
		GuideSpecification[] guides = getGuideSpecifications(visSpec, 0);
		assertEquals(0, guides.length);

		// Test 1: perform action
		AddFunctionGuideAction action = new AddFunctionGuideAction(x);

		// Target the second graph
		action.setTargetSpec(graphSpec);
		// Only the second graph receives a guide; the first graph stays empty.
		action.modify(visSpec);

		// Test 2: test target
		guides = getGuideSpecifications(visSpec, 0);
		assertEquals(0, guides.length); // Nothing added to first graph

		guides = getGuideSpecifications(visSpec, 1);

		assertEquals(1, guides.length);
		FunctionGuideSpecification functionGuide = (FunctionGuideSpecification) guides[0];
		assertEquals(x, functionGuide.getValue());
	}

	// Passing null for the target should result in the guide being added to
	// all graphs
	public void testNullTarget() throws VisualizationException, SyntaxException {
		GuideSpecification[] guides = getGuideSpecifications(visSpec, 0);
		assertEquals(0, guides.length);

		// Test 1: perform action
		AddFunctionGuideAction action = new AddFunctionGuideAction(x);
		// setTargetSpec is never called, so the target is null and both graphs are covered.
		action.modify(visSpec);

		// Test 2: test target
		guides = getGuideSpecifications(visSpec, 0);
		assertEquals(1, guides.length); // Added to 1st graph

		guides = getGuideSpecifications(visSpec, 1);
		assertEquals(1, guides.length);
		FunctionGuideSpecification functionGuide = (FunctionGuideSpecification) guides[0];
		assertEquals(x, functionGuide.getValue());

	}

	/**
	 * Returns the guides of the graph at graphIndex, counting graphs in the order
	 * findDescendantsOfType reports them.
	 */
	private GuideSpecification[] getGuideSpecifications(
			VisualizationSpecification visSpec, int graphIndex) {
		GraphSpecification graphSpec = null;
		try {
			// An index past the graphs found throws ArrayIndexOutOfBoundsException, which the
			// catch below turns into a lookup by frame.
			graphSpec = visSpec
					.findDescendantsOfType(GraphSpecification.class)[graphIndex];
		} catch (ArrayIndexOutOfBoundsException ex) {
			// Fall back to looking up the graph inside the frame at the
			// given index.
			FrameSpecification[] containers = visSpec
					.getFrameSpecifications();
			// Takes the first graph under the frame at that index; an index past the frames still
			// throws from this line.
			graphSpec = containers[graphIndex]
					.findDescendantsOfType(GraphSpecification.class)[0];
		}
		return graphSpec.getGuideSpecifications();
	}

	private LegendSpecification[] getLegendSpecifications(
			VisualizationSpecification visSpec) {
		// The return assumes findDescendantsOfType returns an array typed to the requested class.
		return visSpec
				.findDescendantsOfType(LegendSpecification.class);
	}
}
