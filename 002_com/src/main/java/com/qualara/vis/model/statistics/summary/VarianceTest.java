/*
 * Checks Variance: NaN entries are skipped, so {2,NaN,6} gives 8, a single remaining value yields
 * NaN, and the shared no-data check expects NaN.
 */
package com.qualara.vis.model.statistics.summary;

public class VarianceTest extends SummaryStatisticAbstractTest {

	public void testVariance() throws Exception {
		SummaryStatistic statistic = new Variance(null);
		assertSingleValueResult(7, statistic.compute(new double[] { 1, 2, 6 }, null, 0, new int[] {}, new double[] {}));
		assertSingleValueResult(8, statistic.compute(new double[] { 2, Double.NaN, 6 }, null, 0, new int[] {}, new double[] {}));
		assertSingleValueResult(Double.NaN, statistic.compute(new double[] { Double.NaN, 2, Double.NaN }, null, 0, new int[] {}, new double[] {}));
		assertNoDataIsNaN(statistic);
	}
}
