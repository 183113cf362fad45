/*
 * Computes the point halfway between the minimum and the maximum from one BasicStats pass over
 * data and weights. Empty input has no local check, so it gives whatever BasicStats returns. No
 * base is needed.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

/**
 * calculate midRange
 * <p/>
 * When empty or all missing:
 * <ul>
 * <li>AugmentType.MISSING will output 1 missing value
 * <li>AugmentType.ZERO will output 1 zero
 * <li>AugmentType.NONE will output empty
 * </ul>
 */
class MidRange extends SummaryStatistic {

    MidRange(AugmentType augmentType) {
        super(augmentType);
    }

    public SummaryStatisticResult compute(final double[] data, final double[] weight,
                                          final int representativeRow, final int[] caseArray, final double[] originalWeights) {
        final BasicStats basicStats = new BasicStats(data, weight);
        // For {1, 2, 6}: (6 + 1) / 2 = 3.5.
        return (new SummaryStatisticResult((basicStats.getMax(0) + basicStats.getMin(0)) / 2));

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
}
