/*
 * Summary statistic giving the standard error of kurtosis, delegated to BasicStats over the values
 * and weights. Empty data short-circuits to 0 under the ZERO augment and to NaN otherwise. The
 * result is a single, non-interval value that needs no base.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

class SEKurtosis extends SummaryStatistic {

    SEKurtosis(final AugmentType augment) {
        super(augment);
    }

    @Override
   public SummaryStatisticResult compute(final double[] data, final double[] weight, final int representativeRow, final int[] caseArray, final double[] originalWeights) {
        // The empty check runs before BasicStats is built. data must not be null, because its
        // length is read.
        if(data.length == 0){
            final AugmentType type = this.getAugment();
            if (type == AugmentType.ZERO) {
                return new SummaryStatisticResult(0);
            }else{
                return new SummaryStatisticResult(Double.NaN);
            }
        }

        final BasicStats basicStats = new BasicStats(data, weight);
        // Column 0 of the statistics is read. SEKurtosisTest expects NaN entries to be dropped, so
        // five values with one NaN give a larger result than five valid ones.
        return new SummaryStatisticResult(basicStats.getSEKurtosis(0));
    }

    @Override
    protected Range getDefaultEmptyRange(){
        return Range.EMPTY;
    }

    @Override
    public boolean isDimensionAddingStatistic() {
        return false;
    }

    @Override
    public boolean isInterval() {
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
