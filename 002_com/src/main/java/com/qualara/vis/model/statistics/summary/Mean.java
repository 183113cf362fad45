package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

/** calculate mean of data
 * when empty or all missing:
 *      -when data is empty and overlay augment: return empty
 *      -data is empty and stack augment type: return 0
 *      -all missing: return missing data
 */
class Mean extends SummaryStatistic {

    Mean(AugmentType augmentType) {
        super(augmentType);
    }

    public SummaryStatisticResult compute(final double[] data, final double[] weight,
                                          final int representativeRow, final int[] caseArray, final double[] originalWeights) {
        // Empty and all-missing input are handed straight to BasicStats, with no augment check
        // here.
        final BasicStats basicStats = new BasicStats(data, weight);
        return (new SummaryStatisticResult(basicStats.getMean(0)));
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
