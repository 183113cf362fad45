/*
 * Runs one running-sum instance over a sequence of groups and checks the total after each call. It
 * stays 0 for NO_DATA and TWO_MISSING, becomes 10 after 1 to 4, and becomes 21 after adding 5 and
 * 6. Later empty inputs leave it at 21.
 */
package com.qualara.vis.model.statistics.summary;

public class CumulativeSumTest extends SummaryStatisticAbstractTest  {
	
	public void testCumulativeSum() throws Exception {
		SummaryStatistic cum = new CumulativeSum(null);
		cum.setBaseReporter(new MockBaseReporter(data, null));
		assertSingleValueResult(0.0, cum.compute(NO_DATA, null, 0, new int[0], new double[0]));
		assertSingleValueResult(0.0, cum.compute(TWO_MISSING, null, 0, new int[0], new double[0]));
		assertSingleValueResult(10.0, cum.compute(new double[]{1.0, 2.0, 3.0, 4.0}, null, 0, new int[0], new double[0]));
		assertSingleValueResult(10.0, cum.compute(NO_DATA, null, 0, new int[0], new double[0]));
		assertSingleValueResult(10.0, cum.compute(TWO_MISSING, null, 0, new int[0], new double[0]));
		assertSingleValueResult(21.0, cum.compute(new double[]{5.0, 6.0}, null, 0, new int[0], new double[0]));
		assertSingleValueResult(21.0, cum.compute(TWO_MISSING, null, 0, new int[0], new double[0]));
		assertSingleValueResult(21.0, cum.compute(NO_DATA, null, 0, new int[0], new double[0]));
	}		
}
