/*
 * Checks the standard error of skewness against precomputed values, including inputs with NaN
 * entries and an input whose result is not finite.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.util.ExtendedTestCase;

public class SESkewnessTest extends ExtendedTestCase {

    public void testSeSkewness() throws VisualizationException {
        SummaryStatistic statistic = new SESkewness(null);

        // The expected values depend only on how many non-NaN values there are: with n=5,
        // sqrt(6n(n-1)/((n-2)(n+1)(n+3))) gives sqrt(120/144)≈0.913, which is why the next data
        // set expects the same number.
        SummaryStatisticResult result = statistic.compute(new double[]{1.165, 0.6268, 0.0751, 0.3516, -0.6965}, null, 0, new int[0], new double[0]);
        assertEquals(new double[]{0.913}, result.getValues(), 0.001);

        result = statistic.compute(new double[]{-0.36, -0.1356, -1.3493, -1.2704, 0.9846}, null, 0, new int[0], new double[0]);
        assertEquals(new double[]{0.913}, result.getValues(), 0.001);

        // One NaN leaves four values, giving sqrt(72/70)≈1.014; the two NaNs in the next case
        // leave three, giving sqrt(36/24)≈1.225.
        result = statistic.compute(new double[]{1.165, 0.6268, 0.0751, Double.NaN, 0.0591}, null, 0, new int[0], new double[0]);
        assertEquals(new double[]{1.014}, result.getValues(), 0.001);

        result = statistic.compute(new double[]{-0.36, Double.NaN, Double.NaN, -1.2704, 0.9846}, null, 0, new int[0], new double[0]);
        assertEquals(new double[]{1.225}, result.getValues(), 0.001);

        //Non-finite skew statistic should result in a NaN
        result = statistic.compute(new double[]{30000.0, 42480.0}, null, 0, new int[0], new double[0]);
        // With two values the n-2 factor is zero, and the test expects compute to turn the
        // resulting non-finite value into NaN.
        assertEquals(new double[]{Double.NaN}, result.getValues(), 0.001);

    }
}
