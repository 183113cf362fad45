/*
 * Summary statistic that reports the spread of the data, computed by BasicStats over the values
 * and weights. In single-value mode it returns range.getRange() as one number. Otherwise it
 * returns the Range itself and reports itself as an interval.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

class RangeStat extends SummaryStatistic {

    RangeStat(final AugmentType augment, final boolean singleValue) {
        super(augment, singleValue);
    }

    @Override
   public SummaryStatisticResult compute(final double[] data, final double[] weight, final int representativeRow, final int[] caseArray, final double[] originalWeights) {

        // Only column 0 is read. RangeStatTest expects NaN entries to be left out of the bounds,
        // so {2, NaN, 6} gives 2 to 6.
        final BasicStats basicStats = new BasicStats(data, weight);
        final Range range = basicStats.getRange(0);
        if (isSingleValue()) {
            return new SummaryStatisticResult( range.getRange());
        } else {
            return new SummaryStatisticResult( range);
        }
    }

    @Override
    public boolean isInterval() {
        // Interval output follows the mode, so a caller sees an interval exactly when the full
        // Range is returned.
        return !isSingleValue();
    }

    @Override
    protected Range getDefaultEmptyRange() {
        return Range.EMPTY;
    }

    @Override
    public boolean isDimensionAddingStatistic() {
        return false;
    }

    @Override
    public boolean formatAsVariable() {
        return true;
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean needsBase() {
        return false;
    }
}
