/*
 * Reports the first element of the values array as a single result. It keeps no state between
 * calls, needs no base, and allows the result to be categorical.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;

class First extends SummaryStatistic {
	
	First(AugmentType augment) {
		super(augment);
	}

	@Override
	public SummaryStatisticResult compute(double[] values, double[] weights, int selectedRow, int[] cases, double[] originalWeights) {
		// An empty group gives 0.0 only with the ZERO augment. Every other augment, null included,
		// gives NaN.
		if (values.length == 0) {
			AugmentType augment = getAugment();
			if (augment == AugmentType.ZERO) {
				return new SummaryStatisticResult(0.0);
			}
			return new SummaryStatisticResult(Double.NaN);
		}
		return new SummaryStatisticResult(values[0]);
	}

	@Override
	protected Range getDefaultEmptyRange() {
		return Range.EMPTY;
	}
	
	public boolean isDimensionAddingStatistic() {
		return false;
	}
	
	public boolean isInterval() {
		return false;
	}

	@Override
	public boolean formatAsVariable() {
		return true;
	}
	/**
	 * There is nothing to clear, since compute keeps no state.
	 */
	@Override
	public void reset() {
	}

	@Override
	public boolean needsBase() {
		return false;
	}
	
	@Override
	public boolean allowsCategoricalOutput() {
		return true;
	}
}
