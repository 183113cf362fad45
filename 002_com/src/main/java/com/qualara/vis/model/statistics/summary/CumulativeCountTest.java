/*
 * Checks that a cumulative count statistic keeps a running total across successive compute calls
 * on one instance. Inputs passed as NO_DATA or TWO_MISSING leave the total unchanged. Four values
 * raise it from 0 to 4, and two more raise it to 6, which later empty or missing inputs keep.
 */
package com.qualara.vis.model.statistics.summary;

public class CumulativeCountTest extends SummaryStatisticAbstractTest {
	
	public void testCumulativeCount() throws Exception {
		// test with null augment
		SummaryStatistic cum = new CumulativeCount(null);
		cum.setBaseReporter(new MockBaseReporter(data, null));
		assertSingleValueResult(0.0, cum.compute(NO_DATA, null, 0, new int[0], new double[0]));
		assertSingleValueResult(0.0, cum.compute(TWO_MISSING, null, 0, new int[0], new double[0]));
		assertSingleValueResult(4.0, cum.compute(new double[]{1.0, 2.0, 3.0, 4.0}, null, 0, new int[0], new double[0]));
		assertSingleValueResult(4.0, cum.compute(NO_DATA, null, 0, new int[0], new double[0]));
		assertSingleValueResult(4.0, cum.compute(TWO_MISSING, null, 0, new int[0], new double[0]));
		assertSingleValueResult(6.0, cum.compute(new double[]{5.0, 6.0}, null, 0, new int[0], new double[0]));
		assertSingleValueResult(6.0, cum.compute(NO_DATA, null, 0, new int[0], new double[0]));
		assertSingleValueResult(6.0, cum.compute(TWO_MISSING, null, 0, new int[0], new double[0]));
	}		
}
