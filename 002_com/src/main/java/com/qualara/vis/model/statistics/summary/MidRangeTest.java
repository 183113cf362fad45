/*
 * Checks MidRange on plain input, NaN-bearing input and empty input.
 */
package com.qualara.vis.model.statistics.summary;

/**
 * Test case for MidRange
 */
public class MidRangeTest extends SummaryStatisticAbstractTest {

    public void testMidRange() throws Exception {
        SummaryStatistic stat = new MidRange(null);
        assertSingleValueResult(3.5, stat.compute(new double[]{1.0, 2.0, 6.0}, null, 0, new int[]{}, new double[]{}));
        // The NaN is ignored: (2 + 6) / 2 = 4.0.
        assertSingleValueResult(4.0, stat.compute(new double[]{2.0, Double.NaN, 6.0}, null, 0, new int[]{}, new double[]{}));
        assertNoDataIsNaN(stat);
    }

}
