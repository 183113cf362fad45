/*
 * Builds the faceting cross(nest(a, b), c) before each test. It checks the column labels, which
 * variable a facet level refers to, and the moves that FacetDimensionAssignment offers for a
 * level.
 */
package com.qualara.vis.action.facet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.qualara.vis.action.facet.FacetDimensionAssignment.FacetActionParameters;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;

import org.junit.Before;
import org.junit.Test;

public class FacetDimensionAssignmentTest {

	/**
	 * All three variables come from one user source, which setUp adds to the top specification.
	 */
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
	public void theMenuOffersOneStepOutAndEveryPlaceInTheOtherDimensions() {
		FacetDimensionAssignment assignment = new FacetDimensionAssignment(graph.getFacetingChild());
		// Column labels follow the nest operand order, inner first: a, then b.
		assertArrayEquals(new String[] { "a", "b" }, assignment.getLabelsForFacetType(FacetType.COLUMN));
		// Facet levels are numbered from 1, and level 1 is the inner column a.
		assertEquals("a", assignment.getFacetLabel(1));

		FacetActionParameters[] moves = assignment.getFacetActionParametersForFacetLevel(1);
		FacetMoveType[] types = new FacetMoveType[moves.length];
		for (int i = 0; i < moves.length; i++) {
			types[i] = moves[i].getMoveType();
			assertEquals(FacetType.COLUMN, moves[i].getFromType());
			assertEquals(0, moves[i].getFromIndex());
		}
		// From column index 0 the menu offers one step outward in the same dimension, the
		// innermost and outer row places, and the innermost layer. OUTER and OUTER_ROW both target
		// index 1.
		assertArrayEquals(new FacetMoveType[] { FacetMoveType.OUTER, FacetMoveType.INNERMOST_ROW, FacetMoveType.OUTER_ROW,
				FacetMoveType.INNERMOST_LAYER }, types);
		assertEquals(1, moves[0].getToIndex());
		assertEquals(1, moves[2].getToIndex());
		// There are only three facets, so level 4 yields an empty array rather than an error.
		assertEquals(0, assignment.getFacetActionParametersForFacetLevel(4).length);
	}
}
