/*
 * Adds up the values through BasicStats into one summary value; the default empty range is zero,
 * not empty.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

class Sum extends SummaryStatistic {

	Sum(AugmentType missingLevel) {
		super(missingLevel);
	}

	@Override
	public boolean needsBase() {
		return false;
	}

	@Override
	public SummaryStatisticResult compute(double[] values, double[] weight, int count, int[] defaultCases, double[] defaultValues) {
		// Only an empty array with augment MISSING returns NaN at once; every other input goes to
		// BasicStats, and the tests expect empty or all-NaN input with a null augment to sum to
		// 0.0.
		if (values.length == 0 && getAugment() == AugmentType.MISSING) {
			return new SummaryStatisticResult(Double.NaN);
		}
		BasicStats stats = new BasicStats(values, weight);
		return new SummaryStatisticResult(stats.getSum(0));
	}

	@Override
	public void reset() {
	}

	@Override
	public Range getDefaultEmptyRange() {
		return Range.ZERO;
	}

	public boolean formatAsVariable() {
		return true;
	}
	
	@Override
	public boolean isDimensionAddingStatistic() {
		return false;
	}

    @Override
    public boolean isInterval() {
        return false;
    }

}
