package com.qualara.vis.modelviewer.datamodel;

/**
 * Statistics of a continuous field, read from a PMML "NumericInfo" element. Values the element
 * lacks are NaN; the skewness, which comes from an Extension, is null when absent.
 */
public class NumericInfo
{
	/**
	 * The constant names are the attribute names of the NumericInfo element.
	 */
	public enum NumericInfoAttribute
	{
		/**
		 * Keep each constant spelled as its attribute, since the names are those of the element.
		 */
		mean, minimum, maximum, standardDeviation, median, interQuartileRange
	}

	/**
	 * NaN marks a missing value; check with Double.isNaN, as NaN equals nothing, itself included.
	 */
	private double mean = Double.NaN;
	private double minimum = Double.NaN;
	private double maximum = Double.NaN;
	private double standardDeviation = Double.NaN;
	private double median = Double.NaN;
	private double interQuartileRange = Double.NaN;
	/**
	 * The quartiles have no constant in NumericInfoAttribute.
	 */
	private double quantile25 = Double.NaN;
	private double quantile75 = Double.NaN;
	/**
	 * Boxed so that absence is null.
	 */
	private Double skewness;

	public double getMean() {
		return mean;
	}

	public void setMean(double mean) {
		this.mean = mean;
	}

	public double getMinimum() {
		return minimum;
	}

	public void setMinimum(double minimum) {
		this.minimum = minimum;
	}

	public double getMaximum() {
		return maximum;
	}

	public void setMaximum(double maximum) {
		this.maximum = maximum;
	}

	public double getStandardDeviation() {
		return standardDeviation;
	}

	public void setStandardDeviation(double standardDeviation) {
		this.standardDeviation = standardDeviation;
	}

	public double getMedian() {
		return median;
	}

	public void setMedian(double median) {
		this.median = median;
	}

	public double getInterQuartileRange() {
		return interQuartileRange;
	}

	public void setInterQuartileRange(double interQuartileRange) {
		this.interQuartileRange = interQuartileRange;
	}

	public double getQuantile25() {
		return quantile25;
	}

	public void setQuantile25(double quantile25) {
		this.quantile25 = quantile25;
	}

	public double getQuantile75() {
		return quantile75;
	}

	public void setQuantile75(double quantile75) {
		this.quantile75 = quantile75;
	}

	public Double getSkewness() {
		return skewness;
	}

	public void setSkewness(Double skewness) {
		this.skewness = skewness;
	}
}
