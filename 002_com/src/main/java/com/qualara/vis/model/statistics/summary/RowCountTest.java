/*
 * Checks RowCount on six rows spread over three cases, both unweighted and weighted, through a
 * MockBaseReporter that maps each row to the case with the same number. It also checks that
 * RowCount refuses categorical output.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.ExtendedTestCase;

/**
 * Unit test for RowCount
 */
public class RowCountTest extends ExtendedTestCase {

    public void test(){
        doTest(3, null, null);
        // Unweighted, three distinct cases give 3. Weighted, the cases keep 1, 3 and -3, and only
        // the positive weights sum, giving 4. originalWeights is not read by RowCount.
        doTest(4, new double[]{1, 1, 3, 3, -3, -3}, new double[]{1, 2, -3});
    }

    private void doTest(final int expectedResult, final double[] weight, final double[] originalWeights) {
        RowCount rowCount = new RowCount(AugmentType.NONE);
        double[] data = new double[]{Double.NaN, Double.NaN, 1, 1, 3.5, 3.5};
        int[] caseArray = new int[]{0, 0, 1, 1, 2, 2};
        rowCount.setBaseReporter(new MockBaseReporter(new double[][]{data}, weight));
        SummaryStatisticResult result = rowCount.compute(data, weight, 0, caseArray, originalWeights);
        assertEquals(false, result.isRange());
        assertEquals(new double[]{expectedResult}, result.getValues());
    }

    public void testAllowsCategorical() {
        SummaryStatistic stat = new RowCount(AugmentType.NONE);
        assertFalse(stat.allowsCategoricalOutput());
    }
}
