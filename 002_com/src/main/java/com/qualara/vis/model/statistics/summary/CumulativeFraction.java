/*
 * Keeps a running fraction. Each compute call adds the weighted count or sum of its values to a
 * total kept across calls. It then divides that total by the same measure of the base that the
 * reporter gives for the selected row, and scales the result by the multiplier. The base value is
 * remembered between calls, and reset clears both the total and the base before a new pass.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.StatisticBaseChangedException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;

class CumulativeFraction extends SummaryStatisticWithBase {
	private double cumulativeSum;
	/**
	 * Stays NaN until a base is first seen. Later bases must match it, since the running total is
	 * only comparable against one fixed denominator.
	 */
	private double cumulativeBase = Double.NaN;
	private final double multiplier;
	private boolean count;

	CumulativeFraction(double multiplier, SummaryBaseType base, Integer pad, boolean across, AugmentType augment, boolean count) {
		super(base, pad, across, augment);
		this.multiplier = multiplier;
		this.count = count;
	}
	
	public SummaryStatisticResult compute(double[] values, double[] weights, int selectedRow, int[] cases, double[] originalWeights) throws VisualizationException {
		if (values.length==0 && this.getAugment() == AugmentType.MISSING) {
			return new SummaryStatisticResult(Double.NaN);
		}
		BasicStats stats = new BasicStats(values, weights);
		double value = getValue(stats);
		if (!Double.isNaN(value)) {
			this.cumulativeSum += value;
		}
		BasicStats base = this.getBase(selectedRow);
		if (base == null) {
			// With no base, the last remembered base is reused. Before any base has been seen,
			// this divides by NaN and yields NaN.
			return new SummaryStatisticResult(this.cumulativeSum * this.multiplier / this.cumulativeBase);
		}
		if (!Double.isNaN(cumulativeBase) && (cumulativeBase != getValue(base))) {
			throw new StatisticBaseChangedException();
		}
		cumulativeBase = getValue(base);
		return new SummaryStatisticResult(this.cumulativeSum * this.multiplier / this.cumulativeBase);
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
		this.cumulativeSum = 0.0;
		this.cumulativeBase = Double.NaN;
	}
	public boolean isDimensionAddingStatistic() {
		return this.count;
	}
}
