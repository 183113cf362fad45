/*
 * Checks that a LinearWithFixedIntercept statistic, built with intercept 1.0 and one segment, fits
 * four weighted points and returns a two-point line whose case IDs repeat the input cases in both
 * dimensions.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.StatResults;

/**
 * Tests for the LinearWithFixedIntercept statistic.
 * 
 */
public class LinearWithFixedInterceptTest extends ExtendedTestCase
{
	/**
	 * Simple Linear Statistic Test
	 * 
	 * @throws Exception
	 */
	public void test() throws Exception
	{
		SmoothStatisticSpecification spec = new SmoothStatisticSpecification();
		spec.setIntercept(new Double(1.0));
		spec.setSegments(new Integer(1));
		LinearWithFixedIntercept stat = new LinearWithFixedIntercept(spec);

		double[][] data = { {1, 2, 2, 3}, {3, 4, 2, 6}};
		double[] weights = { 1, 2, 2, 1};
		int cases[] = { 1, 2, 3, 4};
		// The same 0 to 6 range is passed as both range arguments, and the expected x ends of the
		// line, 0 and 6, match its bounds.
		Range[] rangeAll = { new Range(0, 6), new Range(0, 6)};

		StatResults results = stat.run(data, weights, cases, rangeAll, rangeAll);

		int[][] resultsCases = results.getCaseIDs();
		assertEquals(2, resultsCases.length);
		assertEquals(cases, resultsCases[0]);
		assertEquals(cases, resultsCases[1]);

		double[][] linearResults = results.getCoordinates();
		assertEquals(2, linearResults.length);
		assertEquals(new double[] {0.0, 6.0}, linearResults[0]);
		// The line starts at the fixed intercept, y = 1 at x = 0, and reaches 8.5 at x = 6, so the
		// expected slope is 7.5 / 6 = 1.25.
		assertEquals(new double[] {1.0, 8.5}, linearResults[1], .001);
	}
}
