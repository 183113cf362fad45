/*
 * Checks that Min returns the smallest value, that {2, NaN, 6} gives 2, that empty input is
 * handled through assertNoDataIsNaN, and that categorical output is allowed.
 */
package com.qualara.vis.model.statistics.summary;

/**
 * Unit tests for {@link Min}
 */
public class MinTest extends SummaryStatisticAbstractTest {

    public void testMin() throws Exception {
        SummaryStatistic min = new Min(null);
        assertSingleValueResult(1.0, min.compute(new double[] {1.0, 2.0, 6.0}, null, 0, new int[] {}, new double[] {}));
        assertSingleValueResult(2.0, min.compute(new double[] {2.0, Double.NaN, 6.0}, null, 0, new int[] {}, new double[] {}));
        assertNoDataIsNaN(min);
    }

    public void testAllowsCategorical() {
        SummaryStatistic stat = new Min(null);
        assertTrue(stat.allowsCategoricalOutput());
    }

}
