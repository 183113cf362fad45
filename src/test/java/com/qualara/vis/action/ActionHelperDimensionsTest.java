/*
 * Builds small visualization specifications by hand and exercises three static ActionHelper
 * methods. The tests cover how an element's variables map to dimension numbers and how a summary
 * statistic's method follows the variables on its element. They also cover which variables
 * stripUselessVariables removes from the top specification.
 */
package com.qualara.vis.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import org.junit.Test;

public class ActionHelperDimensionsTest {

	/**
	 * A single data source shared by every variable these tests create.
	 */
	private final DelimitedFileSourceSpecification data = new DelimitedFileSourceSpecification("data.csv");

	@Test
	public void dimensionsCountPositionsAfterTheAxes() {
		IntervalSpecification element = new IntervalSpecification();
		SourceVariableSpecification y = new SourceVariableSpecification("y", data);
		SourceVariableSpecification extra = new SourceVariableSpecification("extra", data);
		element.setY(y);
		element.addPosition(new PositionSpecification(extra));

		// Dimension 0 is x, which is unset here, so the result is null. Dimension 1 is y,
		// positions added with addPosition start at 2, and index 3, past the last position, gives
		// null rather than an error.
		assertNull(ActionHelper.getVariableFromElement(element, 0));
		assertSame(y, ActionHelper.getVariableFromElement(element, 1));
		assertSame(extra, ActionHelper.getVariableFromElement(element, 2));
		assertNull(ActionHelper.getVariableFromElement(element, 3));
	}

	@Test
	public void aSummaryFollowsTheDimensionsOfItsElement() {
		IntervalSpecification element = new IntervalSpecification();
		element.setX(new SourceVariableSpecification("kind", data, true));
		SummaryStatisticSpecification summary = new SummaryStatisticSpecification(SummaryType.MEAN);
		element.addStatistic(summary);

		// With only x set, MEAN is turned into COUNT. Once y is set it goes back to MEAN, so the
		// method follows the element's current variables on each call.
		ActionHelper.ensureStatisticMatchesVariable(element);
		assertEquals(SummaryType.COUNT, summary.getMethod());

		element.setY(new SourceVariableSpecification("value", data, false));
		ActionHelper.ensureStatisticMatchesVariable(element);
		assertEquals(SummaryType.MEAN, summary.getMethod());
	}

	@Test
	public void variablesNamedOnlyInAnExpressionAreKept() {
		VisualizationSpecification spec = new VisualizationSpecification();
		spec.addData(data);
		SourceVariableSpecification a = new SourceVariableSpecification("a", data);
		SourceVariableSpecification unused = new SourceVariableSpecification("unused", data);
		spec.addVariable(a);
		spec.addVariable(unused);
		// Variable a is named only by its id inside the formula text, for example "<id>+1", and is
		// placed on no element itself.
		ExpressionVariableSpecification sum = new ExpressionVariableSpecification(a.getId() + "+1", Boolean.FALSE);
		spec.addVariable(sum);
		GraphSpecification graph = new GraphSpecification();
		graph.addCoordinates(new CoordinatesSpecification(1, true));
		IntervalSpecification element = new IntervalSpecification();
		element.setX(sum);
		graph.addElement(element);
		spec.addFrame(graph);

		// a survives because the expression on the element refers to it. unused is referenced
		// nowhere, so it is removed and its id no longer resolves.
		ActionHelper.stripUselessVariables(spec);

		assertSame(a, spec.getSpecification(a.getId()));
		assertNull(spec.getSpecification(unused.getId()));
	}
}
