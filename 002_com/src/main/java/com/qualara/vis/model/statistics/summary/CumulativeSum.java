/*
 * Adds the sum of each call's values to a total held between calls and returns that total.
 * Successive groups therefore give a running sum until reset sets it back to zero.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

class CumulativeSum extends SummaryStatistic {
	private double cumulativeSum;

	CumulativeSum(AugmentType augment) {
		super(augment);
	}
	
	@Override
	public SummaryStatisticResult compute(double[] values, double[] weights, int selectedRow, int[] cases, double[] originalWeights) {
		// With the MISSING augment, an empty group reports NaN and does not change the total.
		if (values.length==0 && this.getAugment() == AugmentType.MISSING) {
			return new SummaryStatisticResult(Double.NaN);
		}
		BasicStats stats = new BasicStats(values, weights);
		double sum = stats.getSum(0);
		// A NaN sum is skipped, so one empty or missing group cannot turn every later total into
		// NaN.
		if (!Double.isNaN(sum)) {
			this.cumulativeSum += sum;
		}
		return new SummaryStatisticResult(this.cumulativeSum);
	}
	
	@Override
	public Range getDefaultEmptyRange() {
		return Range.ZERO;
	}
	
	@Override
	public void reset() {
		this.cumulativeSum = 0;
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
	public boolean needsBase() {
		return false;
	}
}
