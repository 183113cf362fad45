/*
 * Checks Mode on unweighted data: the most frequent value wins, and among values tied on count the
 * smallest is returned. Empty input yields NaN under AugmentType.NONE. The later empty-input
 * checks build First with the ZERO and MISSING augments.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.ExtendedTestCase;

/**
 * ModeTest to compute mode value
 * 
 */
public class ModeTest extends ExtendedTestCase {


    public void test()throws VisualizationException {
        SummaryStatistic mode = new Mode(AugmentType.NONE);

        final int[] cases = new int[]{1,2,3};
        // 3 appears twice in {3, 2, 3, 1}, so it is the mode. The cases array is not read by Mode.
        SummaryStatisticResult summaryStatisticResult = mode.compute(new double[] {3, 2, 3, 1.0}, null,0, cases, null);
        assertEquals(new double[]{3}, summaryStatisticResult.getValues());

        summaryStatisticResult = mode.compute(new double[] {1, 2, 2, 3.0}, null, 0,cases, null);
        assertEquals(new double[]{2}, summaryStatisticResult.getValues());

        // All three values occur once, so the tie goes to the lowest value: after sorting to {1,
        // 2, 3}, no later run beats the first count of 1, and 1 stays the mode.
        summaryStatisticResult = mode.compute(new double[] {3, 2, 1.0}, null, 0,cases, null);
        assertEquals(new double[]{1}, summaryStatisticResult.getValues());
    }

    public void testEmpty()throws VisualizationException {
        SummaryStatistic mode = new Mode(AugmentType.NONE);
        double[] data = new double[]{};
        final int[] cases = new int[]{};

        SummaryStatisticResult summaryStatisticResult = mode.compute(data, null, 0,cases, null);
        assertEquals(new double[]{Double.NaN}, summaryStatisticResult.getValues());

        // These two checks build First, not Mode, so they cover First's empty handling: ZERO gives
        // 0 and MISSING gives NaN.
        mode = new First(AugmentType.ZERO);
        summaryStatisticResult = mode.compute(data, null, 0,cases, null);
        assertEquals(new double[]{0}, summaryStatisticResult.getValues());

        mode = new First(AugmentType.MISSING);
        summaryStatisticResult = mode.compute(data, null, 0,cases, null);
        assertEquals(new double[]{Double.NaN}, summaryStatisticResult.getValues());
    }

    public void testAllowsCategorical() {
        SummaryStatistic stat = new Mode(AugmentType.NONE);
        assertTrue(stat.allowsCategoricalOutput());
    }
}
