/*
 * Checks Kurtosis against four five-value samples to within 0.001. Two of the samples hold NaN
 * entries, and the expectations assume those entries are left out of N.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.util.ExtendedTestCase;

/**
 * Unit test for the Kurtosis summary statistic.
 */
public class KurtosisTest extends ExtendedTestCase {

    public void testKurtosis() throws VisualizationException {
        // A null augment is accepted because none of these inputs is empty.
        SummaryStatistic stat = new Kurtosis(null);
        SummaryStatisticResult summaryStatisticResult = stat.compute(new double[]{1.165, 0.6268, 0.0751, 0.3516, -0.6965}, null, 0, new int[]{}, new double[]{});
        assertEquals(new double[]{0.6640}, summaryStatisticResult.getValues(), 0.001);

        summaryStatisticResult = stat.compute(new double[]{-0.3600, -0.1356, -1.3493, -1.2704, 0.9846}, null, 0, new int[]{}, new double[]{});
        assertEquals(new double[]{-0.1640}, summaryStatisticResult.getValues(), 0.001);


        // One NaN leaves four values, giving -1.456.
        summaryStatisticResult = stat.compute(new double[]{1.165, 0.6268, 0.0751, Double.NaN, 0.0591}, null, 0, new int[]{}, new double[]{});
        assertEquals(new double[]{-1.456}, summaryStatisticResult.getValues(), 0.001);

        // Two NaN entries leave three values, for which the formula's (N-3) factor is zero. The
        // test fixes the outcome at positive infinity and compares it exactly, with no tolerance.
        summaryStatisticResult = stat.compute(new double[]{-0.3600, Double.NaN, Double.NaN, -1.2704, 0.9846}, null, 0, new int[]{}, new double[]{});
        assertEquals(new double[]{Double.POSITIVE_INFINITY}, summaryStatisticResult.getValues());
    }


}
