/*
 * Drives one cumulative fraction instance through a sequence of calls against a global base, using
 * the sum measure. It checks that the running fraction rises only when values arrive. The
 * probability and percent tests use the same inputs and differ only by a multiplier of 1 or 100.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.specification.statistic.SummaryBaseType;

public class CumulativeFractionTest extends SummaryStatisticAbstractTest {
	
	public void testCumulativeFraction() throws Exception {
		SummaryStatistic cum = new CumulativeFraction(1.0, SummaryBaseType.GLOBAL, new Integer(0), true, null, false);
		cum.setBaseReporter(new MockBaseReporter(data, null));
		assertSingleValueResult(0.0, cum.compute(NO_DATA, null, 0, new int[0], new double[0]));
		assertSingleValueResult(0.0, cum.compute(TWO_MISSING, null, 0, new int[0], new double[0]));
		// Values 1 to 4 sum to 10, and an expected result of 0.5 means the base sum is 20. The
		// following calls with no usable values leave the result at 0.5.
		assertSingleValueResult(0.5, cum.compute(new double[]{1.0, 2.0, 3.0, 4.0}, null, 0, new int[0], new double[0]));
		assertSingleValueResult(0.5, cum.compute(NO_DATA, null, 0, new int[0], new double[0]));
		assertSingleValueResult(0.5, cum.compute(TWO_MISSING, null, 0, new int[0], new double[0]));
		// Adding 5 and 5 brings the running sum to 20, so the fraction reaches 20 / 20 = 1.0.
		assertSingleValueResult(1.0, cum.compute(new double[]{5.0, 5.0}, null, 0, new int[0], new double[0]));
		assertSingleValueResult(1.0, cum.compute(NO_DATA, null, 0, new int[0], new double[0]));
		assertSingleValueResult(1.0, cum.compute(TWO_MISSING, null, 0, new int[0], new double[0]));
	}	

	public void testCumulativePercent() throws Exception {
		SummaryStatistic cum = new CumulativeFraction(100.0, SummaryBaseType.GLOBAL, new Integer(0), true, null, false);
		cum.setBaseReporter(new MockBaseReporter(data, null));
		assertSingleValueResult(0.0, cum.compute(NO_DATA, null, 0, new int[0], new double[0]));
		assertSingleValueResult(0.0, cum.compute(TWO_MISSING, null, 0, new int[0], new double[0]));
		// This is the same trace as above scaled by 100: 10 / 20 * 100 = 50.
		assertSingleValueResult(50.0, cum.compute(new double[]{1.0, 2.0, 3.0, 4.0}, null, 0, new int[0], new double[0]));
		assertSingleValueResult(50.0, cum.compute(NO_DATA, null, 0, new int[0], new double[0]));
		assertSingleValueResult(50.0, cum.compute(TWO_MISSING, null, 0, new int[0], new double[0]));
		assertSingleValueResult(100.0, cum.compute(new double[]{5.0, 5.0}, null, 0, new int[0], new double[0]));
		assertSingleValueResult(100.0, cum.compute(NO_DATA, null, 0, new int[0], new double[0]));
		assertSingleValueResult(100.0, cum.compute(TWO_MISSING, null, 0, new int[0], new double[0]));
	}
	
}
