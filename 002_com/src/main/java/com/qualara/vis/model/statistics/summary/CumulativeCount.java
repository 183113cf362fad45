package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

/**
 * Cumulative Count.
 * Returns a cumulative sum of the count seen so far for this base, in original 
 * order of the rows. If the variable partitioning this base 
 * is ordinal to begin with, the result is the cumulative distribution 
 * of the variable.
 */
class CumulativeCount extends SummaryStatistic {

    /**
     * Running total carried between compute calls, so results depend on call order until reset
     * clears it.
     */
    private double cumulativeCount;

    CumulativeCount(AugmentType missing) {

        super(missing);
    }

    public boolean isDimensionAddingStatistic() {
        return true;
    }

    @Override
    public SummaryStatisticResult compute(double[] data, double[] weights, int representativeRow, int[] caseArray, double[] originalWeights) {
        if (data.length == 0 && getAugment() == AugmentType.MISSING)
            return new SummaryStatisticResult(Double.NaN);
        BasicStats basicStats = new BasicStats(data, weights);
        // Each call adds this area's weighted count to the total, so counts 2, 3 and 1 return 2, 5
        // and 6.
        cumulativeCount += basicStats.getWeightedCount(0);
        return new SummaryStatisticResult(cumulativeCount);
    }

    public Range getDefaultEmptyRange() {
        return Range.ZERO;
    }

    public boolean formatAsVariable() {
        return false;
    }

    public boolean needsBase() {
        return false;
    }

    public void reset() {
        cumulativeCount = 0;
    }

    public boolean isInterval() {
        return false;
    }
}
