/*
 * Computes the minimum of a column with BasicStats.getMin and returns it as one value. There is no
 * local empty check, so empty or all-missing input gives whatever BasicStats returns. It needs no
 * base. Categorical output is allowed.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

/**
 * calculate minimum of data
 * <p/>
 * When empty or all missing:
 * <ul>
 * <li>AugmentType.MISSING will output 1 missing value
 * <li>AugmentType.ZERO will output 1 zero
 * <li>AugmentType.NONE will output empty
 * </ul>
 */
class Min extends SummaryStatistic {

    Min(AugmentType augmentType) {
        super(augmentType);
    }


    public SummaryStatisticResult compute(final double[] data, final double[] weight,
                                          final int representativeRow, final int[] caseArray, final double[] originalWeights) {
        // Data and weights go to BasicStats unchanged; a null weight array is accepted, as the
        // sibling statistics' tests show.
        final BasicStats basicStats = new BasicStats(data, weight);
        return (new SummaryStatisticResult(basicStats.getMin(0)));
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

    @Override
    public void reset() {
    }

    public boolean needsBase() {
        return false;
    }

    /**
     * The minimum is one of the input values, so a categorical result stays meaningful.
     */
    public boolean allowsCategoricalOutput() {
        return true;
    }
}
