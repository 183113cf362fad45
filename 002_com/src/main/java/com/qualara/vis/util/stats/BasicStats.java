package com.qualara.vis.util.stats;

import com.qualara.vis.util.Range;

/**
 * Basic summary statistics for each column of data: n, min, max, mean, etc.
 */
public class BasicStats {

	final private double[] count;
	final private double[] weightedCount;

	private final double[] min;
	private final double[] max;
	private final double[] range;
	private final double[] sum;
	private final double[] sumOfSquare;
	private final double[] mean;
	private final double[] sd;
	private final double[] se;
	private final double[] ses;
	private final double[] sek;
	private final double[] variance;
	private final double[] skewness;
	private final double[] kurtosis;

	/**
	 * Compute stats on the data array, possibly with weights.
	 * 
	 * @param data
	 *            the array of values to process
	 * @param wts
	 *            the corresponding weights for the data. If the data have no
	 *            weights, pass null.
	 */
	public BasicStats(double[] data, double[] wts) {
		this(new double[][] { data }, wts, 0, data.length);
	}

	/**
	 * @param data
	 *            contains the data to process. All columns will be processed,
	 *            each separately. Missing values (NaN) are skipped in their
	 *            column only.
	 * @param wts
	 *            the corresponding weights for the rows of data. If the data
	 *            have no weights, pass null. Rows with a weight <= 0 are
	 *            skipped.
	 * @param iRow1
	 *            the first row to process.
	 * @param iRow2
	 *            the row after the last row to process; this row is not
	 *            processed.
	 */
	@SuppressWarnings("boxing")
	public BasicStats(double[][] data, double[] wts, int iRow1, int iRow2) {
		// One entry per column; columns are independent apart from sharing the row weights.
		int nx = data.length;
		count = new double[nx];
		weightedCount = new double[nx];

		min = new double[nx];
		max = new double[nx];
		range = new double[nx];
		sum = new double[nx];
		sumOfSquare = new double[nx];
		mean = new double[nx];
		sd = new double[nx];
		se = new double[nx];
		ses = new double[nx];
		sek = new double[nx];
		variance = new double[nx];
		skewness = new double[nx];
		kurtosis = new double[nx];

		double xi, xd, xm, wi, wc;

		for (int j = 0; j < nx; j++) {
			min[j] = Double.POSITIVE_INFINITY;
			max[j] = Double.NEGATIVE_INFINITY;
		}

		// Single pass with running (Welford-style) updates for mean and central moments, so no
		// second pass over the data is needed.
		for (int i = iRow1; i < iRow2; i++) {
			wi = 1;
			if (null != wts)
				wi = wts[i];
			// Rows with zero, negative or NaN weight are skipped for every column.
			if (wi > 0) {
				for (int j = 0; j < nx; j++) {
					if (Double.isNaN(data[j][i]))
						continue;
					xi = data[j][i];
					count[j] = count[j] + 1;
					// Weighted count before this row; the moment updates need both the old and the
					// new total.
					wc = weightedCount[j];
					weightedCount[j] += wi;
					sum[j] += xi * wi;
					sumOfSquare[j] += xi * xi * wi;

					// Weighted deviation from the mean before it is updated; used again by the
					// variance update after the mean moves.
					xd = (xi - mean[j]) * wi;
					xm = xd / weightedCount[j];
					mean[j] += xm;

					// Kurtosis must be updated before skewness, and skewness before variance,
					// because each update reads the previous lower moments.
					kurtosis[j] = kurtosis[j] - 4 * skewness[j] * xm + 6 * variance[j] * (xm * xm) + (weightedCount[j] * weightedCount[j] - 3
							* wi * wc)
							/ (wi * wi * wi) * wc * weightedCount[j] * xm * xm * xm * xm;
					skewness[j] = skewness[j] - 3 * xm * variance[j] + weightedCount[j] * wc / (wi * wi) * (weightedCount[j] - wi - wi)
							* (xm * xm * xm);
					// Uses the new mean times the old-mean deviation, the standard incremental sum
					// of squared deviations.
					variance[j] += (xi - mean[j]) * xd;

					if (min[j] > xi)
						min[j] = xi;
					if (max[j] < xi)
						max[j] = xi;
				}// for
			}// if
		}// for

		double vj;
		for (int j = 0; j < nx; j++) {

			// No usable rows: every statistic is NaN, count and sums stay 0.
			if (weightedCount[j] <= 0) {
				min[j] = Double.NaN;
				max[j] = Double.NaN;
				range[j] = Double.NaN;
				mean[j] = Double.NaN;
				sd[j] = Double.NaN;
				se[j] = Double.NaN;
				variance[j] = Double.NaN;
				skewness[j] = Double.NaN;
				kurtosis[j] = Double.NaN;
				ses[j] = Double.NaN;
				sek[j] = Double.NaN;
			} else if (weightedCount[j] <= 1) {
				range[j] = max[j] - min[j];
				sd[j] = Double.NaN;
				se[j] = Double.NaN;
				variance[j] = Double.NaN;
				skewness[j] = Double.NaN;
				kurtosis[j] = Double.NaN;
				ses[j] = Double.NaN;
				sek[j] = Double.NaN;
			} else {
				range[j] = max[j] - min[j];
				// Keeps the raw sum of squared deviations, which the kurtosis formula needs after
				// variance is divided.
				vj = variance[j];
				variance[j] = variance[j] / (weightedCount[j] - 1);
				sd[j] = Math.sqrt(variance[j]);
				se[j] = sd[j] / Math.sqrt(weightedCount[j]);
				// Sample kurtosis; divides by n-2 and n-3, so a weighted count of 2 or 3 gives
				// infinity or NaN.
				kurtosis[j] = ((weightedCount[j] * (weightedCount[j] + 1) * kurtosis[j]) - (3 * vj * vj * (weightedCount[j] - 1)))
						/ ((weightedCount[j] - 1) * (weightedCount[j] - 2) * (weightedCount[j] - 3) * variance[j] * variance[j]);
				skewness[j] = (weightedCount[j] * skewness[j]) / ((weightedCount[j] - 1) * (weightedCount[j] - 2) * variance[j] * sd[j]);
				// Standard errors depend only on the weighted count, e.g. n=10 gives ses =
				// sqrt(540/1144), about 0.687.
				ses[j] = Math.sqrt(6 * weightedCount[j] * (weightedCount[j] - 1)
						/ ((weightedCount[j] - 2) * (weightedCount[j] + 1) * (weightedCount[j] + 3)));
				sek[j] = Math.sqrt(4 * (weightedCount[j] * weightedCount[j] - 1) * ses[j] * ses[j]
						/ ((weightedCount[j] - 3) * (weightedCount[j] + 5)));
			}

			// Guards against the infinity starting values surviving in any branch.
			if (min[j] == Double.POSITIVE_INFINITY)
				min[j] = Double.NaN;
			if (max[j] == Double.NEGATIVE_INFINITY)
				max[j] = Double.NaN;
		}// for j
	}// constructor

	public BasicStats(double[][] data, double[] wts) {
		// Takes the row count from the first column, so all columns must be at least that long.
		this(data, wts, 0, data[0].length);
	}

	/**
	 * @return the raw count without any processing for case weight.
	 */
	public double getCount(int j) {
		return count[j];
	}

	/**
	 * @return the weightedCount, which is affected by case weight.
	 */
	public double getWeightedCount(int j) {
		return weightedCount[j];
	}

	/**
	 * @return min
	 */
	public double getMin(int j) {
		return min[j];
	}

	/**
	 * @return max
	 */
	public double getMax(int j) {
		return max[j];
	}

	/**
	 * @return sum (adjusted for case weight)
	 */
	public double getSum(int j) {
		return sum[j];
	}

	/**
	 * @return sum of squares (adjusted for case weight)
	 */
	public double getSumOfSquare(int j) {
		return sumOfSquare[j];
	}

	/**
	 * @return mean (adjusted for case weight)
	 */
	public double getMean(int j) {
		return mean[j];
	}

	/**
	 * @return standard deviation (adjusted for case weight)
	 */
	public double getSD(int j) {
		return sd[j];
	}

	/**
	 * @return standard error (adjusted for case weight)
	 */
	public double getSE(int j) {
		return se[j];
	}

	/**
	 * @return the variance (adjusted for case weight)
	 */
	public double getVariance(int j) {
		return variance[j];
	}

	/**
	 * @return the skewness (adjusted for case weight)
	 */
	public double getSkewness(int j) {
		return skewness[j];
	}

	/**
	 * @return the kurtosis (adjusted for case weight)
	 */
	public double getKurtosis(int j) {
		return kurtosis[j];
	}

	/**
	 * The standard error of the skewness (adjusted for case weight)
	 */
	public double getSESkewness(int j) {
		return ses[j];
	}

	/**
	 * The standard error of the kurtosis (adjusted for case weight)
	 */
	public double getSEKurtosis(int j) {
		return sek[j];
	}

	/**
	 * Gets the confidence interval around the mean or values
	 * 
	 * @param j
	 *            index of column for which stats will be used
	 * @param confidence
	 *            critical value multiplied with the standard deviation
	 * @param ofMean
	 *            flag indicating whether the interval is wrt the mean (ofMean =
	 *            true) or values (ofMean = false)
	 * @return confidence interval
	 */

	public Range getConfidenceInterval(int j, double confidence, boolean ofMean) {
		// Interval of values uses n=1, so the half-width is confidence times sd.
		double n = ofMean ? getWeightedCount(j) : 1;
		double d = (confidence * sd[j]) / Math.sqrt(n);
		double mn = mean[j] - d;
		double mx = mean[j] + d;
		return new Range(mn, mx);
	}

	/**
	 * Gets the range of column <code>j</code>.
	 * 
	 * @param j
	 *            index of column for which stats will be used
	 * 
	 * @return range range of numeric values.
	 */
	public Range getRange(int j) {
		return new Range(getMin(j), getMax(j));
	}

}
