/*
 * Computes the variance of one group's values through BasicStats; it needs no base, adds no
 * dimension, is not an interval and keeps no state.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

/**
 * Implementation of Variance summary statistic.
 */
class Variance extends SummaryStatistic {

	/**
	 * Constructor for Variance class
	 * @param augment
	 */
	Variance(AugmentType augment) {
		super(augment);
	}

	@Override 
	public SummaryStatisticResult compute(double[] data, double[] weight, int representativeRow, int[] caseArray, double[] originalWeights) {
		BasicStats basicStats = new BasicStats(data, weight);
		
		// The companion test expects the n-1 divisor: {1,2,6} has mean 3, squared deviations
		// 4+1+9=14, and 14/2 gives 7.
		return new SummaryStatisticResult(basicStats.getVariance(0));
	}

	@Override public boolean formatAsVariable() {
		return false;
	}

	@Override protected Range getDefaultEmptyRange() {
		return Range.EMPTY;
	}

	@Override public boolean isDimensionAddingStatistic() {
		return false;
	}

	@Override public boolean isInterval() {
		return false;
	}

	@Override public void reset() {
		// do nothing
	}

	@Override
	public boolean needsBase() {
		return false;
	}
}
