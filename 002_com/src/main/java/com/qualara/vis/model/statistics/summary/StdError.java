/*
 * Computes the standard error of the mean scaled by a multiple and returns it alone or as the
 * interval mean minus to mean plus that amount, depending on singleValue. Its constructor takes
 * the flag before the augment, which is the reverse of the StdDev order.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

class StdError extends SummaryStatistic {

	private Double multiple;

	StdError(boolean singleValue, AugmentType missing, Double mult) {
		super(missing, singleValue);
		multiple = mult;
	}

	@Override
	public SummaryStatisticResult compute(double[] datap, double[] weight, int count, int[] defaultCases,
			double[] defaultValues) {
		BasicStats stats = new BasicStats(datap, weight);
		// For {1, 2, 6}, SD≈2.646 divided by sqrt(3) gives SE≈1.528, so the interval runs from
		// 1.472 to 4.528; multiple is unboxed here and must not be null.
		double se = multiple * stats.getSE(0);
		if (isSingleValue()) {
			return new SummaryStatisticResult(se);
		}
		double mean = stats.getMean(0);
		return new SummaryStatisticResult(mean - se, mean + se);

	}

	@Override
	public void reset() {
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
    public boolean isInterval() {
        return !isSingleValue();
    }
	
	@Override
	public boolean formatAsVariable() {
		return true;
	}
	
	@Override
	public boolean needsBase() {
		return false;
	}


	
}
