/*
 * Checks skewness against precomputed values for two five-value sets and for sets that contain NaN
 * entries.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.util.ExtendedTestCase;

public class SkewnessTest extends ExtendedTestCase {

    public void testSkewness() throws VisualizationException {
        SummaryStatistic statistic = new Skewness(null);

        // A null augment only matters for empty input, and Skewness ignores the arguments after
        // the data and weights.
        SummaryStatisticResult result = statistic.compute(new double[]{1.165, 0.6268, 0.0751, 0.3516, -0.6965}, null, 0, new int[0], new double[0]);
        assertEquals(new double[]{-0.437}, result.getValues(), 0.001);

        result = statistic.compute(new double[]{-0.36, -0.1356, -1.3493, -1.2704, 0.9846}, null, 0, new int[0], new double[0]);
        assertEquals(new double[]{0.692}, result.getValues(), 0.001);

        // The expectations treat NaN entries as left out, so this set counts as four values and
        // the next one as three, and the results differ from the full sets above.
        result = statistic.compute(new double[]{1.165, 0.6268, 0.0751, Double.NaN, 0.0591}, null, 0, new int[0], new double[0]);
        assertEquals(new double[]{0.821}, result.getValues(), 0.001);

        result = statistic.compute(new double[]{-0.36, Double.NaN, Double.NaN, -1.2704, 0.9846}, null, 0, new int[0], new double[0]);
        assertEquals(new double[]{0.565}, result.getValues(), 0.001);

    }
}
