/*
 * Checks FractionTrue's string path on a mix of "true", "false" and "null" entries. The entries
 * equal to "true" form the numerator, and the weighted count of all entries forms the denominator.
 * A local mock reporter supplies fixed answers.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.statistics.SummaryBaseReporter;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.stats.BasicStats;

/**
 * Unit Test
 */
public class FractionTrueTest extends ExtendedTestCase {

    public void test() throws VisualizationException {

        // Multiplier 100 gives a percentage. Because the data are not empty, the MISSING augment's
        // NaN branch is never taken.
        FractionTrue stat = new FractionTrue(100, SummaryBaseType.COORDINATE, new Integer(0), false, AugmentType.MISSING);
        stat.setBaseReporter(new MockSummaryBaseReporter());

        String[] data = {"true", "false", "null", "true", "false"};
        double[] weights = {1.0, 1.0, 1.0, 1.0, 1.0};

        // 40 = 100 × 2 / 5: two "true" entries over five weighted entries, with "false" and "null"
        // alike counted in the denominator. compute reads neither caseArray nor representativeRow,
        // so their values here do not affect the result.
        SummaryStatisticResult summaryStatisticResult = stat.compute(data, weights, 0, new int[]{1, 2, 3, 4}, weights);
        assertFalse(summaryStatisticResult.isRange());
        double[] doubles = summaryStatisticResult.getValues();
        assertEquals(1, doubles.length);
        assertEquals(40.0, doubles[0], 0.0);
    }

    /**
     * Fixed answers for the reporter interface. Its base of four ones is not the denominator,
     * since 100 × 2 / 4 would give 50 rather than the asserted 40.
     */
    class MockSummaryBaseReporter implements SummaryBaseReporter {

        public BasicStats getBase(SummaryBaseType base, Integer instanceNumber, boolean distinctNestedPanels, int representativeRow) throws VisualizationException {
            return new BasicStats(new double[]{1.0, 1.0, 1.0, 1.0}, null);

        }

        public DataSubset[] getDataTables(int representativeRow, Scale[] scales, SummaryBaseType base, Integer instanceNumber, boolean distinctNestedPanels) {
            return new DataSubset[0];
        }

        public int getCaseForRow(int representativeRow) {
            return 0;
        }
    }
}
