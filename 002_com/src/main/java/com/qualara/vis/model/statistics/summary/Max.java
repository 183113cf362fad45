/*
 * Computes the maximum of a column with BasicStats.getMax and returns it as one value. There is no
 * local empty check, so empty or all-missing input gives whatever BasicStats returns; MaxTest
 * expects NaN. Categorical output is allowed.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

/**
 * calculate maximum of a variable
 * <p/>
 * When empty or all missing:
 * <ul>
 * <li>AugmentType.MISSING will output 1 missing value
 * <li>AugmentType.ZERO will output 1 zero
 * <li>AugmentType.NONE will output empty
 * </ul>
 */
class Max extends SummaryStatistic {

    Max(AugmentType augmentType) {
        super(augmentType);
    }

    @Override
    public SummaryStatisticResult compute(final double[] data, final double[] weight,
                                          final int representativeRow, final int[] caseArray, final double[] originalWeights) {
        // Data and weights pass to BasicStats unchanged; a null weight array is accepted, as
        // MaxTest shows.
        final BasicStats basicStats = new BasicStats(data, weight);
        return (new SummaryStatisticResult(basicStats.getMax(0)));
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
     * The maximum is one of the input values, so a categorical result stays meaningful.
     */
    public boolean allowsCategoricalOutput() {
        return true;
    }
}
