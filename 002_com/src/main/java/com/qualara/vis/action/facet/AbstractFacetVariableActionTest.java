/*
 * Drives modifyGraph through a subclass whose modifyExpression returns the graph untouched and
 * which drops unities, so every test observes only the two canonicalization passes. The cases
 * check early returns when faceting or expression is missing, exceptions for blends and for nests
 * containing crosses, order-preserving flattening of crosses, collapsing of unity runs, and
 * removal of a faceting left without references. Operands added as variables are expected to show
 * up as ReferenceSpecification children.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.BlendSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;
import com.qualara.vis.util.ExtendedTestCase;

public class AbstractFacetVariableActionTest extends ExtendedTestCase {
	private SpecificationAction action;
	private VisualizationSpecification visSpec;
	private GraphSpecification graph;
	private VariableSpecification a;
	private VariableSpecification b;
	/**
	 * Built fresh in setUp but only attached when a test calls setFacetingChild, so tests without
	 * faceting see a null faceting child.
	 */
	private FacetingSpecification facetingSpecification;

	/**
	 * a and b are new variables each run, so identity checks in one test cannot leak into another.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		action = new MyAbstractFacetVariableAction();
		visSpec = new VisualizationSpecification();
		graph = new GraphSpecification();
		visSpec.addFrame(graph);
		a = new SourceVariableSpecification();
		b = new SourceVariableSpecification();
		facetingSpecification = new FacetingSpecification();
	}

	public void testNoFaceting() throws VisualizationException {
		// With no faceting child, canonicalizeGraph returns at once and the graph comes back
		// unchanged.
		Specification specification = action.modifyGraph(graph, visSpec);
		assertEquals(graph, specification);
	}

	public void testFacetingNoChildren() throws VisualizationException {
		FacetingSpecification facetingSpecification = new FacetingSpecification();
		graph.setFacetingChild(facetingSpecification);
		// A faceting with no expression also returns early, so it stays attached even though it
		// has no references.
		Specification specification = action.modifyGraph(graph, visSpec);
		assertEquals(graph, specification);
	}

	public void testBlendFails() throws VisualizationException {
		facetingSpecification.setExpressionChild(new BlendSpecification(a, b));
		graph.setFacetingChild(facetingSpecification);
		try {
			// The blend check in canonicalExpression throws before anything is flattened.
			action.modifyGraph(graph, visSpec);
			fail();
		} catch (VisualizationException e) {
			// ignore
		}
	}

	public void testNestOfCrossFails() throws VisualizationException {
		facetingSpecification.setExpressionChild(new NestSpecification(a, new CrossSpecification(a, b)));
		graph.setFacetingChild(facetingSpecification);
		try {
			// nestsOnly finds the inner cross, so the top-level nest branch throws.
			action.modifyGraph(graph, visSpec);
			fail();
		} catch (VisualizationException e) {
			// ignore
		}
	}

	public void testNest() throws VisualizationException {
		NestSpecification nest = new NestSpecification(a, b);
		facetingSpecification.setExpressionChild(nest);
		graph.setFacetingChild(facetingSpecification);
		// The first pass wraps a clone of the nest in a cross; the second pass moves that clone
		// into a new cross, and its references keep the faceting attached.
		Specification specification = action.modifyGraph(graph, visSpec);
		assertEquals(graph, specification);
		CrossSpecification expression = (CrossSpecification)facetingSpecification.getExpressionChild();
		Specification[] children = expression.getChildren();
		assertEquals(1, children.length);
		assertTrue(children[0] instanceof NestSpecification);
		NestSpecification newNest = (NestSpecification)children[0];
		assertTrue(newNest.getChildren()[0] instanceof ReferenceSpecification);
		assertTrue(newNest.getChildren()[1] instanceof ReferenceSpecification);
	}

	public void testCrossWithNest() throws VisualizationException {
		NestSpecification nest = new NestSpecification(a, b);
		CrossSpecification cross = new CrossSpecification(a, nest);
		facetingSpecification.setExpressionChild(cross);
		graph.setFacetingChild(facetingSpecification);
		// Flattening keeps child order: the reference from a comes first, then the nest moved out
		// intact.
		Specification specification = action.modifyGraph(graph, visSpec);
		assertEquals(graph, specification);
		CrossSpecification expression = (CrossSpecification)facetingSpecification.getExpressionChild();
		Specification[] children = expression.getChildren();
		assertEquals(2, children.length);
		assertTrue(children[0] instanceof ReferenceSpecification);
		assertTrue(children[1] instanceof NestSpecification);
		NestSpecification newNest = (NestSpecification)children[1];
		assertTrue(newNest.getChildren()[0] instanceof ReferenceSpecification);
		assertTrue(newNest.getChildren()[1] instanceof ReferenceSpecification);
	}

	public void testCrossofCrosses() throws VisualizationException {
		CrossSpecification cross1 = new CrossSpecification(a, b);
		CrossSpecification cross2 = new CrossSpecification(new UnitySpecification(), a);

		CrossSpecification crossOfCrosses = new CrossSpecification(cross1, cross2);
		facetingSpecification.setExpressionChild(crossOfCrosses);
		graph.setFacetingChild(facetingSpecification);
		// cross2's leading unity toggles the flag inside its own recursion and is emitted before
		// a, giving [a, b, U, a].
		GraphSpecification specification = (GraphSpecification)action.modifyGraph(graph, visSpec);
		assertEquals(graph, specification);
		CrossSpecification expression = (CrossSpecification)specification.getFacetingChild().getExpressionChild();
		Specification[] children = expression.getChildren();
		assertEquals(4, children.length);
		assertTrue(children[0] instanceof ReferenceSpecification);
		assertTrue(children[1] instanceof ReferenceSpecification);
		assertTrue(children[2] instanceof UnitySpecification);
		assertTrue(children[3] instanceof ReferenceSpecification);
	}

	public void testCrossofUnities() throws VisualizationException {
		CrossSpecification cross1 = new CrossSpecification(new UnitySpecification(), new UnitySpecification());
		CrossSpecification cross2 = new CrossSpecification(new UnitySpecification(), new UnitySpecification());

		CrossSpecification crossOfCrosses = new CrossSpecification(cross1, cross2);
		facetingSpecification.setExpressionChild(crossOfCrosses);
		graph.setFacetingChild(facetingSpecification);
		// Each inner cross holds a unity pair that cancels, leaving an empty cross with no
		// references, so the faceting is removed and getFacetingChild returns null.
		GraphSpecification specification = (GraphSpecification)action.modifyGraph(graph, visSpec);
		assertEquals(graph, specification);
		FacetingSpecification child = specification.getFacetingChild();
		assertEquals(null, child);
	}

	public void testRemoveTrailingUnity() throws VisualizationException {
		CrossSpecification cross1 = new CrossSpecification();
		cross1.addOperand(a);
		cross1.addOperand(b);
		cross1.addOperand(new UnitySpecification());
		facetingSpecification.setExpressionChild(cross1);
		graph.setFacetingChild(facetingSpecification);
		// The final unity only sets the pending flag, and no later child exists to emit it.
		GraphSpecification specification = (GraphSpecification)action.modifyGraph(graph, visSpec);
		assertEquals(graph, specification);
		CrossSpecification expression = (CrossSpecification)specification.getFacetingChild().getExpressionChild();
		Specification[] children = expression.getChildren();
		assertEquals(2, children.length);
		assertTrue(children[0] instanceof ReferenceSpecification);
		assertTrue(children[1] instanceof ReferenceSpecification);
	}

	public void testRemoveDoubleUnity() throws VisualizationException {
		CrossSpecification cross1 = new CrossSpecification();
		cross1.addOperand(a);
		cross1.addOperand(new UnitySpecification());
		cross1.addOperand(new UnitySpecification());
		cross1.addOperand(b);
		facetingSpecification.setExpressionChild(cross1);
		graph.setFacetingChild(facetingSpecification);
		// Two adjacent unities toggle the flag on and off, so neither reaches the result.
		GraphSpecification specification = (GraphSpecification)action.modifyGraph(graph, visSpec);
		assertEquals(graph, specification);
		CrossSpecification expression = (CrossSpecification)specification.getFacetingChild().getExpressionChild();
		Specification[] children = expression.getChildren();
		assertEquals(2, children.length);
		assertTrue(children[0] instanceof ReferenceSpecification);
		assertTrue(children[1] instanceof ReferenceSpecification);
	}

	public void testUnity() throws VisualizationException {
		facetingSpecification.setExpressionChild(new UnitySpecification());
		graph.setFacetingChild(facetingSpecification);
		// A bare unity becomes an empty cross, which has no references, so the faceting is
		// detached.
		GraphSpecification specification = (GraphSpecification)action.modifyGraph(graph, visSpec);
		assertEquals(graph, specification);
		FacetingSpecification child = specification.getFacetingChild();
		assertEquals(null, child);
	}
	
	/**
	 * Passes false for keepTrailingUnity, so these tests exercise unity dropping and faceting
	 * removal; modifyExpression returns the graph, making the assertEquals(graph, ...) checks
	 * hold.
	 */
	private static class MyAbstractFacetVariableAction extends AbstractFacetVariableAction {
    	public MyAbstractFacetVariableAction() {
			super(ACTS_ON_SINGLE_GRAPH, false);
		}
		protected Specification modifyExpression(GraphSpecification graph) {
			return graph;
		}
	}
	
}
