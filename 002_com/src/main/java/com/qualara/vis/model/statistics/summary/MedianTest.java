/*
 * Checks Median on odd and even counts, on a NaN entry, on an outlier and on empty input.
 */
package com.qualara.vis.model.statistics.summary;

/**
 * Test case for Median
 */
public class MedianTest extends SummaryStatisticAbstractTest {

    public void testMedian() throws Exception {
        SummaryStatistic stat = new Median(null);
        // The middle of three sorted values is 2.0.
        assertSingleValueResult(2.0, stat.compute(new double[]{1.0, 2.0, 6.0}, null, 0, new int[]{}, new double[]{}));
        // With the NaN gone, 2 and 6 remain, and their midpoint is 4.0.
        assertSingleValueResult(4.0, stat.compute(new double[]{2.0, Double.NaN, 6.0}, null, 0, new int[]{}, new double[]{}));
        // The outlier -100 only shifts position; the middle of five values stays 7.0.
        assertSingleValueResult(7.0, stat.compute(new double[]{-100.0, 3.0, 7.0, 11.0, 56.0}, null, 0, new int[]{}, new double[]{}));
        assertNoDataIsNaN(stat);
    }

    public void testAllowsCategorical() {
        SummaryStatistic stat = new Median(null);
        assertTrue(stat.allowsCategoricalOutput());
    }
}
