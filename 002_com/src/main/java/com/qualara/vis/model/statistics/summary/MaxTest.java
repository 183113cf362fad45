/*
 * Checks Max on plain and NaN-bearing input, empty input and the categorical flag.
 */
package com.qualara.vis.model.statistics.summary;

/**
 * Test case for Max
 */
public class MaxTest extends SummaryStatisticAbstractTest {

    public void testMax() throws Exception {
        SummaryStatistic stat = new Max(null);
        assertSingleValueResult(6.0, stat.compute(new double[]{1.0, 2.0, 6.0}, null, 0, new int[]{}, new double[]{}));
        // The NaN entry is ignored, and 6.0 is still the maximum.
        assertSingleValueResult(6.0, stat.compute(new double[]{2.0, Double.NaN, 6.0}, null, 0, new int[]{}, new double[]{}));
        // Empty input with a null augment is expected to yield NaN.
        assertNoDataIsNaN(stat);
    }

    public void testAllowsCategorical() {
        SummaryStatistic stat = new Max(null);
        assertTrue(stat.allowsCategoricalOutput());
    }

}
