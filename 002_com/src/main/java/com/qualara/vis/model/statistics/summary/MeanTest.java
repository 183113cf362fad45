/*
 * Checks Mean on plain input, NaN-bearing input and empty input.
 */
package com.qualara.vis.model.statistics.summary;

/**
 * Test case for Mean
 */
public class MeanTest extends SummaryStatisticAbstractTest {

    public void testMean() throws Exception {
        SummaryStatistic stat = new Mean(null);
        assertSingleValueResult(3.0, stat.compute(new double[]{1.0, 2.0, 6.0}, null, 0, new int[]{}, new double[]{}));
        // 8 / 2 = 4.0, so NaN is dropped from the count as well as the sum; counting it would give
        // 8 / 3.
        assertSingleValueResult(4.0, stat.compute(new double[]{2.0, Double.NaN, 6.0}, null, 0, new int[]{}, new double[]{}));
        assertNoDataIsNaN(stat);
    }

}
