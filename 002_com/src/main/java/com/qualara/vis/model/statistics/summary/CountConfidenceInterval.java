/*
 * Gives an interval for a cell's weighted count relative to the weighted count of its base group
 * from getBase. The cell's share of the base is treated as a binomial proportion, its interval is
 * taken from Beta quantiles, and both bounds are scaled back up by the base count.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;
import com.qualara.vis.util.stats.Distribution;

/**
 *  Returns an interval for the count statistic, using a Bayesian estimate of the binomial count.
 */
class CountConfidenceInterval extends SummaryStatisticWithBase {

    private static final double MIN_CONFIDENCE = 0.50d;
    private static final double MAX_CONFIDENCE = 0.999999d;
    private static final Range ALLOWABLE_CONFIDENCE = new Range(MIN_CONFIDENCE, MAX_CONFIDENCE);

    /**
     * After construction this holds one minus the confidence fraction, for example 0.05 for 95.
     */
    private double alpha;

    CountConfidenceInterval(double alpha, SummaryBaseType base, Integer baseDimRef, boolean acrossPanels,
                            AugmentType augment) {
        super(base, baseDimRef, acrossPanels, augment);
        this.alpha = alpha;
        // Values above 1 are read as percents, so 95 becomes 0.95 before the range check.
        if (alpha > 1) {
            this.alpha = alpha / 100d;
        }
        if (!ALLOWABLE_CONFIDENCE.contains(this.alpha))
            throw new IllegalArgumentException("Percent must be in the range [50%,99.9999%)");
        this.alpha = 1 - this.alpha;

    }

    @Override
    public SummaryStatisticResult compute(double[] data, double[] weight, int representativeRow, int[] caseArray, double[] originalWeights) 
    throws VisualizationException {
        if (data.length == 0 && getAugment() == AugmentType.MISSING)
            return new SummaryStatisticResult(Double.NaN);
        BasicStats basicStats = new BasicStats(data, weight);
        double count = basicStats.getWeightedCount(0);
        BasicStats base = getBase(representativeRow);
        // Without a base, or when the base count is zero, no proportion can be formed, and a
        // single zero value is returned instead of an interval.
        if(base == null)
            return new SummaryStatisticResult(0.0);
        double totalCount = base.getWeightedCount(0);
        if (totalCount == 0)
            return new SummaryStatisticResult(0.0);
        // Beta(count + 0.5, total - count + 0.5) is the Jeffreys posterior for a proportion; for
        // 10 of 100 at 95%, the bounds are 100 times its 0.025 and 0.975 quantiles with parameters
        // 10.5 and 90.5.
        double lowerBound = totalCount * Distribution.BETA.cdfinv(alpha/2, count + 0.5d, totalCount - count + 0.5d);
        double upperBound = totalCount * Distribution.BETA.cdfinv((1-alpha/2), count + 0.5d, totalCount - count + 0.5d);
        return new SummaryStatisticResult(lowerBound, upperBound);
    }

    protected Range getDefaultEmptyRange() {
        return Range.EMPTY;
    }

    public boolean formatAsVariable() {
        return false;
    }

    public void reset(){
        
    }

    public boolean isInterval() {
        return true;
    }

    public boolean isDimensionAddingStatistic() {
        return true;
    }
}
