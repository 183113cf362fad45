/*
 * Divides the weighted count or the sum of a group's values by the same measure of the base for
 * the selected row, then scales by the multiplier, such as 100 for a percent. Each call stands
 * alone, so reset has nothing to clear.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

class Fraction extends SummaryStatisticWithBase {
	private boolean count;
	private final double multiplier;

	Fraction(double multiplier, SummaryBaseType base, Integer pad, boolean across, AugmentType augment, boolean count) {
		super(base, pad, across, augment);
		this.multiplier = multiplier;
		this.count = count;
	}
	
	public SummaryStatisticResult compute(double[] values, double[] weights, int selectedRow, int[] cases, double[] originalWeights) throws VisualizationException {
		if (values.length==0 && this.getAugment() == AugmentType.MISSING) {
			return new SummaryStatisticResult(Double.NaN);
		}
		BasicStats stats = new BasicStats(values, weights);
		double valueAtRow = getValue(stats);
		// A NaN measure short-circuits to NaN without asking the reporter for a base.
		if (Double.isNaN(valueAtRow)) {
			return new SummaryStatisticResult(Double.NaN);
		}
		BasicStats base = this.getBase(selectedRow);
		// With no base, the result is 0.0 rather than NaN.
		if (base == null) {
			return new SummaryStatisticResult(0.0);
		}
		double baseValue = getValue(base);
		// For example, a sum of 10 against a base of 20 with multiplier 100 gives 50.
		return new SummaryStatisticResult(multiplier * valueAtRow / baseValue);
	}
	
	private double getValue(BasicStats stats) {
		if (count) {
			return stats.getWeightedCount(0);
		} else {
			return stats.getSum(0);
		}
	}

	public boolean formatAsVariable() {
		return false;
	}

	public Range getDefaultEmptyRange() {
		return Range.ZERO;
	}

	public void reset() {
	}

	public boolean isDimensionAddingStatistic() {
		return this.count;
	}
}
