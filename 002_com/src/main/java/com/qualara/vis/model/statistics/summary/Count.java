/*
 * Reports the weighted count of the values in a cell, taken from BasicStats on the data with its
 * weights and mapped through the statistic's scale when one is set.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

/**
 * A numeric count of the data values in an area.
 */
class Count extends SummaryStatistic {

    Count(AugmentType augment){
        super(augment);
    }
    
    @Override
    public SummaryStatisticResult compute(double[] data, double[] weight, int representativeRow, int[] caseArray, double[] originalWeights) {
        // With the MISSING augment, an empty cell yields NaN so that it reads as missing;
        // otherwise it counts as zero, matching the default empty range.
        if (data.length == 0 && getAugment() == AugmentType.MISSING)
            return new SummaryStatisticResult(Double.NaN);
        BasicStats basicStats = new BasicStats(data, weight);
        double weightedCount = basicStats.getWeightedCount(0);
        Scale scale = getScale();
        if(scale == null)
            return new SummaryStatisticResult(weightedCount);
        // A base-10 log scale, for example, turns a count of 3 into log10 of 3.
        double scaledCount = scale.transformValue(weightedCount);
        return new SummaryStatisticResult(scaledCount);
    }

    public Range getDefaultEmptyRange() {
        return Range.ZERO;
    }

    public boolean formatAsVariable() {
        return false;
    }

    public void reset(){
        
    }

	public boolean needsBase() {
		return false;
	}

    public boolean isDimensionAddingStatistic() {
        return true;
    }

    public boolean isInterval() {
        return false;
    }
}
