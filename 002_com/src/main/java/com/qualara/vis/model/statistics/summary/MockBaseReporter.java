/*
 * Test double for SummaryBaseReporter that serves base statistics from fixed arrays: row 0 of data
 * holds the values, and row 1, when present, holds a category for each observation. Only GLOBAL
 * bases are answered. getDataTables throws, and getCaseForRow maps each row to the case with the
 * same number.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.statistics.SummaryBaseReporter;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.util.stats.BasicStats;

/**
 * Mock {@link com.qualara.vis.model.statistics.SummaryBaseReporter}.
 */
final class MockBaseReporter implements SummaryBaseReporter {

    private final double[][] data;
    private double[] weights;

    MockBaseReporter(final double[][] data, final double[] weights) {
        this.data = data;
        this.weights = weights;
    }

    /**
     * {@inheritDoc}
     */
    public BasicStats getBase(final SummaryBaseType base, final Integer index, final boolean patternAndColorVariableAcrossPanels, final int representativeRow) {
        double[] x = data[0];
        // With the category shared across panels, the base is the whole value row, weighted by the
        // stored weights.
        if (base.equals(SummaryBaseType.GLOBAL) && patternAndColorVariableAcrossPanels) {
           return new BasicStats(x, weights);
        } else if (base.equals(SummaryBaseType.GLOBAL) && !patternAndColorVariableAcrossPanels) {
           // Otherwise the base is the sum of the values whose category in data[1] equals that of
           // representativeRow. For values {1, 2, 3}, categories {0, 1, 0} and row 0, the sum is
           // 4. This branch needs a second data row.
           double v = 0;
           //the base should only be from the same pattern and color category as the current observation.
           for (int i = 0; i < x.length; i++) {
              double[] y = data[1];
              if (y[i] == y[representativeRow]){
                 v += x[i];
              }
           }
            // The sum is wrapped as a one-element, unweighted BasicStats.
            return new BasicStats(new double[] {v}, null);
        } else {
            // Any base other than GLOBAL throws.
            throw new UnsupportedOperationException();
        }
    }

    public DataSubset[] getDataTables(final int representativeRow, final Scale[] scales, final SummaryBaseType base, final Integer index, final boolean fixedParent) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public int getCaseForRow(final int representativeRow) {
        // use case number == row number for this test
        return representativeRow;
    }

}
