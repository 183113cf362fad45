/*
 * Checks that Last follows input order and that empty input gives 0 only under the ZERO augment.
 * Every other augment gives NaN.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.ExtendedTestCase;

/**
 * Test case for Last
 */
public class LastTest extends ExtendedTestCase {

    public void test() throws VisualizationException {
        SummaryStatistic stat = new Last(AugmentType.NONE);
        // Reversed input returns 1, showing that no sorting takes place. Null weights are accepted
        // because compute never reads them.
        SummaryStatisticResult summaryStatisticResult = stat.compute(new double[]{3, 2, 1}, null, 0, new int[]{1, 2, 3}, null);
        assertEquals(new double[]{1}, summaryStatisticResult.getValues());

        summaryStatisticResult = stat.compute(new double[]{1, 2, 3}, null, 0, new int[]{1, 2, 3}, null);
        assertEquals(new double[]{3}, summaryStatisticResult.getValues());
    }

    public void testEmpty() throws VisualizationException {
        SummaryStatistic stat = new Last(AugmentType.NONE);
        double[] data = new double[]{};
        int[] caseArray = new int[]{};
        SummaryStatisticResult summaryStatisticResult = stat.compute(data, null, 0, caseArray, null);
        // NONE gives NaN here, whereas the javadocs of Max, Median and MidRange describe NONE as
        // giving an empty result.
        assertEquals(new double[]{Double.NaN}, summaryStatisticResult.getValues());

        stat = new Last(AugmentType.ZERO);
        summaryStatisticResult = stat.compute(data, null, 0, caseArray, null);
        assertEquals(new double[]{0}, summaryStatisticResult.getValues());

        // MISSING falls through to the same NaN branch as NONE.
        stat = new Last(AugmentType.MISSING);
        summaryStatisticResult = stat.compute(data, null, 0, caseArray, null);
        assertEquals(new double[]{Double.NaN}, summaryStatisticResult.getValues());

    }

    public void testAllowsCategorical() {
        SummaryStatistic stat = new Last(AugmentType.NONE);
        assertTrue(stat.allowsCategoricalOutput());
    }


}
