/*
 * Uses the same faceting cross(nest(a, b), c), picks moves from FacetDimensionAssignment's menu
 * and applies them with MoveFacetDimensionAction.modifyExpression. It then reads the result
 * through a new FacetDimensionAssignment, because each assignment is built from the expression as
 * it stood. It checks that an outward move swaps the columns, and that moving to the layers leaves
 * exactly one LayerControllerSpecification even after a second such move.
 */
package com.qualara.vis.action.facet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.qualara.vis.action.facet.FacetDimensionAssignment.FacetActionParameters;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.interaction.LayerControllerSpecification;

import org.junit.Before;
import org.junit.Test;

/**
 * Moves chosen from the pivot menu, applied as PivotController applies them.
 */
public class PivotMoveTest {

	private final UserSourceSpecification source = new UserSourceSpecification("data");
	private final SourceVariableSpecification a = new SourceVariableSpecification("a", source);
	private final SourceVariableSpecification b = new SourceVariableSpecification("b", source);
	private final SourceVariableSpecification c = new SourceVariableSpecification("c", source);
	private GraphSpecification graph;

	/** Columns a (inner) and b (outer), one row c: cross(nest(a, b), c). */
	@Before
	public void setUp() {
		NestSpecification columns = new NestSpecification();
		columns.addOperand(a);
		columns.addOperand(b);
		CrossSpecification cross = new CrossSpecification();
		cross.addOperand(columns);
		cross.addOperand(c);
		FacetingSpecification faceting = new FacetingSpecification();
		faceting.setExpressionChild(cross);
		graph = new GraphSpecification();
		graph.setFacetingChild(faceting);
		VisualizationSpecification top = new VisualizationSpecification();
		top.addData(source);
		top.addFrame(graph);
	}

	@Test
	public void aPivotMenuMoveIsAppliedByTheMoveAction() throws Exception {
		// Level 1 is column a at index 0, and its first menu entry is the OUTER move to index 1.
		FacetActionParameters outer = new FacetDimensionAssignment(graph.getFacetingChild()).getFacetActionParametersForFacetLevel(1)[0];
		assertEquals(FacetMoveType.OUTER, outer.getMoveType());
		new MoveFacetDimensionAction(outer.getFromType(), outer.getFromIndex(), outer.getToType(), outer.getToIndex(), true)
				.modifyExpression(graph);
		// A new assignment is built because the faceting expression has changed since the first
		// one was made.
		FacetDimensionAssignment moved = new FacetDimensionAssignment(graph.getFacetingChild());
		// After the outward move, b sits at column 0 and a at column 1.
		assertSame(b, moved.getVariables(FacetType.COLUMN, 0)[0]);
		assertSame(a, moved.getVariables(FacetType.COLUMN, 1)[0]);
	}

	@Test
	public void movingAFacetToTheLayersAddsOneLayerController() throws Exception {
		// Level 3 is the row facet c, and entry 3 of its menu is the move to the innermost layer.
		FacetActionParameters toLayer = new FacetDimensionAssignment(graph.getFacetingChild()).getFacetActionParametersForFacetLevel(3)[3];
		assertEquals(FacetMoveType.INNERMOST_LAYER, toLayer.getMoveType());
		MoveFacetDimensionAction action = new MoveFacetDimensionAction(toLayer.getFromType(), toLayer.getFromIndex(),
				toLayer.getToType(), toLayer.getToIndex(), true);
		// The preferred layer target for c is filled in before modifyExpression runs, so the
		// action sees it while moving c.
		action.getPreferredLayerTargets().put(c, "c1");
		action.modifyExpression(graph);

		FacetDimensionAssignment moved = new FacetDimensionAssignment(graph.getFacetingChild());
		// After the move exactly one facet sits in the layers.
		assertEquals(1, moved.getFacetActionParametersForLayers().length);
		assertEquals(1, graph.getTop().findDescendantsOfType(LayerControllerSpecification.class).length);
		// In this fresh setup, column 0 is a, and it goes to layer index 0 with its own preferred
		// target.
		MoveFacetDimensionAction again = new MoveFacetDimensionAction(FacetType.COLUMN, 0, FacetType.LAYER, 0, true);
		again.getPreferredLayerTargets().put(a, "a1");
		again.modifyExpression(graph);
		// A second variable moved to the layers still leaves one controller in the whole
		// specification, so the second move does not add another.
		assertEquals(1, graph.getTop().findDescendantsOfType(LayerControllerSpecification.class).length);
	}
}
