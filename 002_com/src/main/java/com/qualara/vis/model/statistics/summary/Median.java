/*
 * Computes the median by sorting indexes with IndexedDoubleComparator, copying values and any
 * weights into that order, and taking the first letter value from OrderStat. Weights stay paired
 * with their values throughout. Empty input has no local branch. Categorical output is allowed.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.IndexedDoubleComparator;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.OrderStat;

/**
 * calculate median of data
 * <p/>
 * When empty or all missing:
 * <ul>
 * <li>AugmentType.MISSING will output 1 missing value
 * <li>AugmentType.ZERO will output 1 zero
 * <li>AugmentType.NONE will output empty
 * </ul>
 */
class Median extends SummaryStatistic {

    Median(AugmentType augmentType) {
        super(augmentType);
    }

    public SummaryStatisticResult compute(final double[] data, final double[] weights,
                                          final int representativeRow, final int[] caseArray, final double[] originalWeights) {
        // Checked only when assertions are enabled; otherwise mismatched lengths surface later as
        // an index error or a mispaired weight.
        assert weights == null || data.length == weights.length;
        // Holds indexes into data in ascending value order. sortedValues is sized by this array,
        // not by data, so only the entries it lists reach OrderStat; the NaN case in MedianTest
        // shows the NaN is not among them.
        final Integer[] sortOrder = IndexedDoubleComparator.makeIndexedSortOrder(data, weights);
        final double[] sortedValues = new double[sortOrder.length];
        double[] sortedWeights = null;
        if (weights != null) {
            sortedWeights = new double[data.length];
        }
        // Reads through sortOrder so that each weight moves with its value.
        for (int i = 0; i < sortOrder.length; i++) {
            sortedValues[i] = data[sortOrder[i]];
            if (sortedWeights != null) {
                sortedWeights[i] = weights[sortOrder[i]];
            }
        }

        // Covers the whole sorted range from 0 to its length; element [0][0] of the result is
        // returned as the median.
        final double[][] letterValues = OrderStat.letterValues(sortedValues, sortedWeights, 0, sortedValues.length, 1);
        return new SummaryStatisticResult(letterValues[0][0]);
    }

    protected Range getDefaultEmptyRange() {
        return Range.EMPTY;
    }

    public boolean isDimensionAddingStatistic() {
        return false;
    }

    public boolean isInterval() {
        return false;
    }

    public boolean formatAsVariable() {
        return true;
    }

    public void reset() {
    }

    public boolean needsBase() {
        return false;
    }

    public boolean allowsCategoricalOutput() {
        return true;
    }
}
