/*
 * Feeds five strings with unit weights, two of them "true", through the String overload and
 * expects a single value, not a range, equal to 2.0.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.ExtendedTestCase;

/**
 * Test of "count true".
 */
public class CountTrueTest extends ExtendedTestCase {

    public void test() throws VisualizationException {
        CountTrue stat = new CountTrue(AugmentType.MISSING);

        // The string "null" is neither "true" nor a null reference, so it is simply not counted.
        String[] data = new String[]{"true", "false", "null", "true", "false"};
        double[] weights = new double[]{1, 1, 1, 1, 1};
        int[] cases = new int[]{1, 2, 3, 4};

        SummaryStatisticResult summaryStatisticResult = stat.compute(data, weights, 0, cases, weights);

        assertFalse(summaryStatisticResult.isRange());
        double[] doubles = summaryStatisticResult.getValues();
        assertEquals(1, doubles.length);
        assertEquals(2.0, doubles[0], 0);
    }
}
