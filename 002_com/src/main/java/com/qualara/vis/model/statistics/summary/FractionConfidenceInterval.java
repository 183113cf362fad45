package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;
import com.qualara.vis.util.stats.Distribution;

/**
 * This class computes the confidence interval for a fraction statistic, i.e. a count divided by the total count,
 * from quantiles of a beta distribution.
 */
class FractionConfidenceInterval extends SummaryStatisticWithBase {
	private double multiplier;
	private final static double MIN_CONFIDENCE = 0.5, MAX_CONFIDENCE = 0.999999;
	private final static Range ALLOWABLE_CONFIDENCE = new Range(MIN_CONFIDENCE, MAX_CONFIDENCE);
	private double alpha;
	
	/**
	 * Constructor
	 * @param _alpha the confidence value Note: this value is a percentage not an alpha value (_alpha = 1  - (alpha value).
	 * @param multiplier a multiplier for the confidence values (percent = 100, probability = 1).
	 */
	FractionConfidenceInterval(double _alpha, double multiplier, SummaryBaseType base, Integer pad, boolean across, AugmentType augment) {
		super(base, pad, across, augment);
		this.multiplier = multiplier;
		this.alpha = _alpha; 
		// Values above 1 are read as percentages, so 95 becomes 0.95.
		if( this.alpha > 1) {
			this.alpha = _alpha/100.0; // if _alpha is a percent instead of probability divide by 100  
		}
		// Checked after scaling, so 50 and 0.5 are both accepted; 0.4 or 99.99999 throws.
		if( !ALLOWABLE_CONFIDENCE.contains( this.alpha ) ){
			throw new IllegalArgumentException( "Percent must be in the range [50%,99.9999%)" );
		}

		// From here on alpha holds the tail mass, for example 0.95 becomes 0.05.
		this.alpha = 1.0 - this.alpha; // reset the alpha level
	}
	
	public SummaryStatisticResult compute(double[] values, double[] weights, int selectedRow, int[] cases, double[] originalWeights) throws VisualizationException {
		if (values.length==0 && this.getAugment() == AugmentType.MISSING) {
			return new SummaryStatisticResult(Double.NaN, Double.NaN);
		}
		BasicStats stats = new BasicStats(values, weights);
		// Only the weighted count is used; the values themselves never affect the bounds.
		double valueAtRow = stats.getWeightedCount(0);
		BasicStats base = getBase(selectedRow);
		if (base == null) {
			return new SummaryStatisticResult(Double.NaN, Double.NaN);
		}
		double baseValue = base.getWeightedCount(0);
		// A zero total would give a Beta shape with no data, so NaN bounds are returned.
		if (baseValue == 0) {
			return new SummaryStatisticResult(Double.NaN, Double.NaN);
		}
		// bounds are quantiles of a Beta(count + 0.5, total - count + 0.5) distribution
		double value1 = this.multiplier * Distribution.BETA.cdfinv( this.alpha/2 , valueAtRow + 0.5, baseValue - valueAtRow  + 0.5);
		double value2 = this.multiplier * Distribution.BETA.cdfinv( 1-this.alpha/2, valueAtRow + 0.5, baseValue - valueAtRow  + 0.5);
		return new SummaryStatisticResult(value1, value2);
	}
	
	@Override
	protected Range getDefaultEmptyRange() {
		return Range.ZERO;
	}

	@Override
	public boolean formatAsVariable() {
		return false;
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean isInterval() {
		return true;
	}

	public boolean isDimensionAddingStatistic() {
		return true;
	}


}
