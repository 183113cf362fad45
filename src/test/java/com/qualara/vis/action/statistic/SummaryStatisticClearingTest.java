/*
 * Applies SetSummaryStatisticAction with a null method to two elements of one graph, one summed
 * with SUM and one without any statistic. It then checks that no summary statistic remains in the
 * graph.
 */
package com.qualara.vis.action.statistic;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import org.junit.Test;

/**
 * "No statistic" in the element property pane, and dropping a dimension, set a null summary method.
 */
public class SummaryStatisticClearingTest {

	@Test
	public void aNullMethodLeavesNoSummaryStatistic() throws Exception {
		VisualizationSpecification top = new VisualizationSpecification();
		GraphSpecification graph = new GraphSpecification();
		top.addFrame(graph);
		IntervalSpecification summarized = new IntervalSpecification();
		summarized.addStatistic(new SummaryStatisticSpecification(SummaryType.SUM));
		PointSpecification plain = new PointSpecification();
		graph.addElement(summarized);
		graph.addElement(plain);

		// Clears the SUM statistic from the interval element.
		new SetSummaryStatisticAction(null).modifyElement(summarized, graph, top);
		// The point has no statistic to remove, and the null method must not add one.
		new SetSummaryStatisticAction(null).modifyElement(plain, graph, top);
		assertEquals(0, graph.findDescendantsOfType(SummaryStatisticSpecification.class).length);
	}
}
