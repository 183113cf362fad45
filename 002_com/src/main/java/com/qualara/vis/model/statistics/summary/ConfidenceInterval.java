/*
 * Computes a normal-theory confidence interval from the weighted data, for the mean or for
 * individual values as chosen by ofMean. The constructor turns the requested confidence into a
 * critical value once, and compute passes it to BasicStats; when singleValue is set, the result is
 * the single value from the Range's getRange rather than the interval itself.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;
import com.qualara.vis.util.stats.Distribution;

/**
 * Confidence interval.
 */
class ConfidenceInterval extends SummaryStatistic {

    /**
     * Two-sided normal quantile derived from the confidence fraction; 0.95 gives about 1.96.
     */
    private final double crit;
    private final boolean ofMean;

    private static final double MIN_CONFIDENCE = 0.50d;
    private static final double MAX_CONFIDENCE = 0.999999d;
    private static final Range ALLOWABLE_CONFIDENCE = new Range(MIN_CONFIDENCE, MAX_CONFIDENCE);

    ConfidenceInterval(boolean ofMean, boolean singleValue, double percent, AugmentType augment) {
        super(augment, singleValue);
        this.ofMean = ofMean;
        // Assume a number > 1 is meant to be a percent, such as 95, rather than 0.95.
        double fraction = percent;
        // A value such as 95 becomes 0.95, while 0.95 stays as it is; either way the fraction must
        // fall within ALLOWABLE_CONFIDENCE or construction fails.
        if (fraction > 1) {
            fraction = percent / 100d;
        }
        if (!ALLOWABLE_CONFIDENCE.contains(fraction))
            throw new IllegalArgumentException("Percent must be in the range [50%,99.9999%)");

        // A fraction of 0.95 asks for the 0.975 quantile of the standard normal, about 1.96, which
        // splits the excluded 5% evenly between the two tails.
        crit = Distribution.NORMAL.cdfinv(0.5 + fraction / 2, 0, 1);
    }

    @Override
    public SummaryStatisticResult compute(double[] data, double[] weight, int representativeRow, int[] caseArray, double[] originalWeights) {
        BasicStats basicStats = new BasicStats(data, weight);
        Range range = basicStats.getConfidenceInterval(0, crit, ofMean);
        if(isSingleValue())
            return new SummaryStatisticResult(range.getRange());
        else
            return new SummaryStatisticResult(range);
    }


    public boolean isInterval() {
        return !isSingleValue();
    }

    protected Range getDefaultEmptyRange() {
        return Range.EMPTY;
    }

    /**
     * No state is kept between compute calls, so there is nothing to clear.
     */
    public void reset(){
        
    }

    public boolean needsBase() {
        return false;
    }

    public boolean isDimensionAddingStatistic() {
        return false;
    }

    public boolean formatAsVariable() {
        return true;
    }
}
