/*
 * Tests for ApplyFacetLevelsAction on a visualization with one graph that holds a faceting
 * specification and a facet layout. The fixtures are two source variables and two facet levels
 * numbered 1 and 2, each with its own axis. Most tests build the action from the graph, then
 * change the faceting expression, then call modifyGraph. They check that it returns the layout,
 * the number of levels, and where level objects, frame styles and tick borders end up. One test
 * builds the action from a map of variable ids to LevelInfo instead of from a graph.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.style.BorderStyleType;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.awt.Color;
import java.util.HashMap;

public class ApplyFacetLevelsActionTest extends ExtendedTestCase {

	private VisualizationSpecification visSpec;
	private GraphSpecification graph;
	private VariableSpecification a, b;
	private FacetLayoutSpecification facetLayout;
	private FacetingSpecification facetingSpecification;
	/**
	 * Level A is numbered 1 and level B is numbered 2; setUp gives each one a separate axis, which
	 * the border tests later give major ticks.
	 */
	private FacetLevelSpecification facetLevelA;
	private FacetLevelSpecification facetLevelB;
	private AxisSpecification axisA;
	private AxisSpecification axisB;

	protected void setUp() throws Exception {
		super.setUp();
		visSpec = new VisualizationSpecification();
		graph = new GraphSpecification();
		visSpec.addFrame(graph);
		a = new SourceVariableSpecification();
		b = new SourceVariableSpecification();
		facetLayout = new FacetLayoutSpecification();
		facetingSpecification = new FacetingSpecification();
		graph.setFacetLayoutChild(facetLayout);
		graph.setFacetingChild(facetingSpecification);
		facetLevelA = new FacetLevelSpecification(1);
		axisA = new AxisSpecification();
		facetLevelA.addAxis(axisA);
		facetLevelB = new FacetLevelSpecification(2);
		axisB = new AxisSpecification();
		facetLevelB.addAxis(axisB);
		// The swap tests depend on this: if the two levels counted as equivalent, a swap could not
		// be told apart from no change.
		assertFalse(facetLevelB.equivalent(facetLevelA));
	}

	public void testEmpty() throws VisualizationException {
		// With both children removed, the graph has neither faceting nor layout, and modifyGraph
		// is expected to return null.
		graph.remove(facetingSpecification);
		graph.remove(facetLayout);
		ApplyFacetLevelsAction action = new ApplyFacetLevelsAction(graph);
		Specification specification = action.modifyGraph(graph, visSpec);
		assertNull(specification);
	}

	public void testNotQuiteEmpty() throws VisualizationException {
		// Both children are present, but the layout has no levels and the faceting has no
		// expression; the result is still expected to be null.
		ApplyFacetLevelsAction action = new ApplyFacetLevelsAction(graph);
		Specification specification = action.modifyGraph(graph, visSpec);
		assertNull(specification);
	}

	public void testOneVariable() throws VisualizationException {
		facetLayout.addFacetLevel(facetLevelA);
		facetingSpecification.setExpressionChild(a);
		// The action is built while a is the expression, and the switch to b comes afterwards, so
		// modifyGraph sees faceting that differs from the state it was built from.
		ApplyFacetLevelsAction action = new ApplyFacetLevelsAction(graph);
		facetingSpecification.setExpressionChild(b);
		FacetLevelSpecification[] levels = facetLayout.getFacetLevels();
		Specification specification = action.modifyGraph(graph, visSpec);
		assertEquals(facetLayout, specification);
		levels = facetLayout.getFacetLevels();
		// After a single variable is replaced by another, the layout is expected to hold two
		// levels.
		assertEquals(2, levels.length);
	}

	public void testSwitchVariables() throws VisualizationException {
		facetLayout.addFacetLevel(facetLevelA);
		facetLayout.addFacetLevel(facetLevelB);
		FacetLevelSpecification[] levels;
		facetingSpecification.setExpressionChild(new CrossSpecification(a, b));
		ApplyFacetLevelsAction action = new ApplyFacetLevelsAction(graph);
		// The cross operands are reversed, so each variable's position changes while the two
		// variables stay the same.
		facetingSpecification.setExpressionChild(new CrossSpecification(b, a));
		Specification specification = action.modifyGraph(graph, visSpec);
		// It might be better if this stays null
		assertEquals(facetLayout, specification);
		levels = facetLayout.getFacetLevels();
		assertEquals(2, levels.length);
		/*
		 * The variables are swapped but the original levels keep their
		 * numbers, so level A's frame style ends up at the second position.
		 */
		assertTrue(facetLevelA.getLevel().equals(new Integer(1)));
		// This is a reference comparison: the very frame style object of level A must sit in the
		// second slot, not an equal copy of it.
		assertTrue(facetLevelA.getFrameStyle() == levels[1].getFrameStyle());
		assertTrue(facetLevelB.getLevel().equals(new Integer(2)));
	}

	// Axis a gets a thick bottom border and axis b a double right border;
	// swapping the variables should swap the levels and their borders.
	public void testSwitchVariablesSwitchsBorders() throws VisualizationException, Exception {
		MajorTicksSpecification ticksA = new MajorTicksSpecification();
		axisA.setMajorTickChild(ticksA);
		MajorTicksSpecification ticksB = new MajorTicksSpecification();
		axisB.setMajorTickChild(ticksB);
		StyleSpecification styleA = new StyleSpecification();
		ticksA.setTickFrameStyle(styleA);
		StyleSpecification styleB = new StyleSpecification();
		ticksB.setTickFrameStyle(styleB);
		// Different sides and border types on the two styles make it possible to see afterwards
		// which style moved where and how it was turned.
		styleA.setBorderBottom(BorderStyleType.THICK);
		styleB.setBorderRight(BorderStyleType.DOUBLE);

		facetLayout.addFacetLevel(facetLevelA);
		facetLayout.addFacetLevel(facetLevelB);
		FacetLevelSpecification[] levels;
		facetingSpecification.setExpressionChild(new CrossSpecification(a, b));
		ApplyFacetLevelsAction action = new ApplyFacetLevelsAction(graph);
		facetingSpecification.setExpressionChild(new CrossSpecification(b, a));
		Specification specification = action.modifyGraph(graph, visSpec);
		// It might be better if this stays null
		assertEquals(facetLayout, specification);
		levels = facetLayout.getFacetLevels();
		assertEquals(2, levels.length);
		// Each level's first axis is read through its major ticks down to the tick frame style.
		FrameStyle oneTickFrameStyle = levels[0].getAxis()[0].getMajorTickChild().getTickFrameStyle();
		FrameStyle twoTickFrameStyle = levels[1].getAxis()[0].getMajorTickChild().getTickFrameStyle();
		// The checks expect the border sides to turn as well as move. B's right DOUBLE border is
		// read at the bottom of the first level, and A's bottom THICK border at the right of the
		// second level.
		assertEquals(BorderStyleType.DOUBLE, oneTickFrameStyle.getBorderBottom());
		assertEquals(BorderStyleType.THICK, twoTickFrameStyle.getBorderRight());
	}

	public void testApplyMapWithRepeat() throws VisualizationException {
		NestSpecification innerNest1 = new NestSpecification(a, b);
		NestSpecification innerNest2 = new NestSpecification(a, b);
		// The two nests of (a, b) make the expression refer to a, b, a, b, so each variable
		// appears twice.
		facetingSpecification.setExpressionChild(new CrossSpecification(innerNest1, innerNest2));

		HashMap<String, ApplyFacetLevelsAction.LevelInfo> map = new HashMap<String, ApplyFacetLevelsAction.LevelInfo>();
		// The map is keyed by variable id, so one entry covers every reference to that variable.
		map.put(a.getId(), new ApplyFacetLevelsAction.LevelInfo(facetLevelA, true));
		map.put(b.getId(), new ApplyFacetLevelsAction.LevelInfo(facetLevelB, false));
		ApplyFacetLevelsAction action = new ApplyFacetLevelsAction(map);
		Specification specification = action.modifyGraph(graph, visSpec);
		assertEquals(facetLayout, specification);
		FacetLevelSpecification[] levels = facetLayout.getFacetLevels();
		// Four references give four levels; only the first two are compared with the mapped levels
		// A and B.
		assertEquals(4, levels.length);
		assertTrue(facetLevelA.equivalent(levels[0]));
		assertTrue(facetLevelB.equivalent(levels[1]));
	}
	
	public void testSwapFacetLevelsInCellProperties() throws Exception{
		
		MajorTicksSpecification ticksA = new MajorTicksSpecification();
		axisA.setMajorTickChild(ticksA);
		MajorTicksSpecification ticksB = new MajorTicksSpecification();
		axisB.setMajorTickChild(ticksB);
		StyleSpecification styleA = new StyleSpecification();
		ticksA.setTickFrameStyle(styleA);
		StyleSpecification styleB = new StyleSpecification();
		ticksB.setTickFrameStyle(styleB);
		styleA.setBorderBottom(BorderStyleType.THICK);
		styleB.setBorderRight(BorderStyleType.DOUBLE);
		FacetLayoutSpecification newLayout;
		
		facetLayout.addFacetLevel(facetLevelA);
		facetLayout.addFacetLevel(facetLevelB);
		
		facetingSpecification.setExpressionChild(new CrossSpecification(a, b));
		
		// The green and magenta style is wrapped in a set-style specification whose target is the
		// tick marks of axis A.
		StyleSpecification styleSpec = new StyleSpecification();
		styleSpec.setColor(Color.green);
		styleSpec.setSecondaryColor(Color.magenta);
		SetStyleSpecification setStyle = new SetStyleSpecification();
		setStyle.setStyle(styleSpec);
		setStyle.setTarget(ticksA);
		ApplyFacetLevelsAction action = new ApplyFacetLevelsAction(graph);
		facetingSpecification.setExpressionChild(new CrossSpecification(b, a));
		 // The cast throws ClassCastException if modifyGraph returns any other kind of
		 // specification; a null result passes the cast.
		 newLayout = (FacetLayoutSpecification) action.modifyGraph(graph, visSpec);
	}
	
	/**
	 * This test uses the same border and style setup as the one above but runs no action. It
	 * succeeds as long as building these specifications throws nothing.
	 */
	public void testSwapCellPropertiesWhenVarRemoved() throws Exception{
		MajorTicksSpecification ticksA = new MajorTicksSpecification();
		axisA.setMajorTickChild(ticksA);
		MajorTicksSpecification ticksB = new MajorTicksSpecification();
		axisB.setMajorTickChild(ticksB);
		StyleSpecification styleA = new StyleSpecification();
		ticksA.setTickFrameStyle(styleA);
		StyleSpecification styleB = new StyleSpecification();
		ticksB.setTickFrameStyle(styleB);
		styleA.setBorderBottom(BorderStyleType.THICK);
		styleB.setBorderRight(BorderStyleType.DOUBLE);
		facetLayout.addFacetLevel(facetLevelA);
		facetLayout.addFacetLevel(facetLevelB);
		
		facetingSpecification.setExpressionChild(new CrossSpecification(a, b));
		
		StyleSpecification styleSpec = new StyleSpecification();
		styleSpec.setColor(Color.green);
		styleSpec.setSecondaryColor(Color.magenta);
		SetStyleSpecification setStyle = new SetStyleSpecification();
		setStyle.setStyle(styleSpec);
	}
	
}
