/*
 * Computes the standard deviation of the values scaled by a multiple and returns it either alone
 * or as the interval mean minus to mean plus that amount. The singleValue flag chooses the form
 * and also decides isInterval.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

class StdDev extends SummaryStatistic {

	/**
	 * Unboxed in compute, so it must be non-null; getInstance defaults it to 1.0.
	 */
	private Double multiple;

	StdDev(AugmentType missing, boolean singleValue, Double mult) {
		super(missing, singleValue);
		multiple = mult;
	}

	@Override
	public SummaryStatisticResult compute(double[] datap, double[] weight, int count, int[] defaultCases,
			double[] defaultValues) {
		BasicStats stats = new BasicStats(datap, weight);
		double sd = multiple * stats.getSD(0);
		if (isSingleValue()) {
			return new SummaryStatisticResult(sd);
		}
		double mean = stats.getMean(0);
		// For {1, 2, 6} with multiple 1, the mean is 3 and the sample SD is sqrt(14/2)≈2.646, so
		// the interval runs from 0.354 to 5.646.
		return new SummaryStatisticResult(mean - sd, mean + sd);
	}

	@Override
	public boolean needsBase() {
		return false;
	}

	@Override
	public void reset() {
	}

	@Override
	protected Range getDefaultEmptyRange() {
		return Range.EMPTY;
	}

	@Override
	public boolean formatAsVariable() {
		return true;
	}

	@Override
	public boolean isDimensionAddingStatistic() {
		return false;
	}

	@Override
    public boolean isInterval() {
        return !isSingleValue();
    }
}
