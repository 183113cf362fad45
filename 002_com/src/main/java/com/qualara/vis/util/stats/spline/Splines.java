package com.qualara.vis.util.stats.spline;

import com.qualara.vis.model.TableRows;
import com.qualara.vis.util.IndexedDoubleComparator;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.Smooth;
import com.qualara.vis.util.stats.StatResults;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract superclass for spline computations
 */
public abstract class Splines {
	/**
	 * Gets a spline interpolation
	 * @param xy the xy points
	 * @param rows the table rows of the points
	 * @param populations weights of the points (same length as xy[0] and xy[1])
	 * @param nPoints the number of points in the spline to return
	 * @param maskGaps true if output points falling in a gap should get missing y values
	 * @param trackGaps true if steps in x greater than 1 should also count as gaps
	 */
	public abstract StatResults compute(double[][] xy, TableRows rows, double[] populations, final int nPoints, final boolean maskGaps, final boolean trackGaps);

	/**
	 * determines whether a point value is in a gap
	 * @param value the value
	 * @param ranges the ranges describing gaps
	 * @param interval the resolution of the x axis
	 * @return whether value is in one of the ranges
	 */
	static boolean isContainedIn(double value, List ranges, double interval) {
		// see if we're beyond any of the missing value ranges now
		Iterator i = ranges.iterator();
		// Each gap is shrunk by half an output step at both ends, so points sitting on a gap edge
		// stay visible and only points strictly inside are masked.
		while (i.hasNext()) {
			Range r = (Range)i.next();
			if (r.getMin()+interval/2 < value && r.getMax()-interval/2 > value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * preprocessData before a spline or loess fit is computed takes raw inputs and
	 * removes missing points, sorts, averages over point, etc...to better conform to the requirements of the computation
	 * @param xy contains x in xy[0], y in xy[1]
	 * @param weights the weight of each point, or null for equal weights
	 * @param xOut output values of x, gap free
	 * @param yOut output values of y, weighted averages over duplicate x values
	 * @param trackGaps whether steps in x greater than 1 are also recorded as gaps
	 * @param gaps receives the ranges of x lying around missing values
	 * @return the number of points computed
	 */
	static int preprocessData(final double[][] xy, double[] weights, double[] xOut, double[] yOut, final List gaps, final boolean trackGaps) {
		// The sort order must leave NaN x values last, because the loop below stops at the first
		// NaN x.
		final Integer[] indices = IndexedDoubleComparator.makeIndexedSortOrder(xy[0], weights);
		int n = 0;
		double previous = Double.NaN;
		double xVal = 0;
		{
			double wY = 0;
			double wXsum = 0;
			Range r = null;
			for (int i = 0; i < indices.length; i++) {
				int row = indices[i].intValue();
				double w = weights != null ? weights[row] : 1;
				double x = xy[0][row];
				double y = xy[1][row];
				if (Double.isNaN(x)) {
					break;
				} else if (Double.isNaN(y)) {
					// A missing y opens a gap from halfway back to the previous good x; a further
					// missing y extends an open gap to its x, keeping its start, and one at the
					// same x (within 0.000002) keeps the open gap.
					if (x-previous > 0.000002) {
						r = new Range(r != null ? r.getMin() : (previous+x)/2, x+0.000001);
					}
				} else {
					if (r != null) {
						// The gap is closed halfway to the next good x, e.g. good 2, missing 3,
						// good 4 gives a gap from 2.5 to 3.5.
						gaps.add(new Range(r.getMin(), (r.getMax()+x)/2));
						r = null;
					}
					// A new x value flushes the weighted mean of the previous one, so duplicate x
					// values collapse into a single point.
					if (x != previous) {
						if (trackGaps) {
							if (x - previous > 1) {
								gaps.add(new Range(previous, x));
							}
						}
						// Groups whose weights sum to zero or less are dropped, which also skips
						// the flush on the very first point.
						if (wXsum > 0) {
							xOut[n] = xVal;
							yOut[n] = wY/wXsum;
							n++;
						}
						wXsum = 0;
						wY = 0;
					}
					wY += y*w;
					wXsum += w;
					previous = x;
					xVal = x;
				}
			}
			// A gap still open after the last point is kept as is, ending just past the last
			// missing x.
			if (r != null) {
				gaps.add(r);
			}
			// The last group is never followed by a new x, so it is flushed here.
			if (wXsum > 0) {
				xOut[n] = xVal;
				yOut[n] = wY/wXsum;
				n++;
			}
		}
		return n;
	}

	StatResults makeResult(double[][] outVals, double[][] data, TableRows rows) {
		// Now project back these N splines on the X axis to get the corresponding rows for each point.
		int nRows = data[0].length;
		double[] X = new double[nRows];
		Integer[] index = new Integer[nRows];
		for (int i = 0; i < index.length; i++) {
			index[i] = new Integer(i);
		}
		// Rows are sorted by x so that getClosest can binary-search X.
		Arrays.sort(index, new Smooth.IndexedRowComparatorUsingYLast(data));
		int[][] rowsByX = new int[nRows][];
		for (int i = 0; i < rowsByX.length; i++) {
			int row = index[i].intValue();
			X[i] = data[0][row];
			rowsByX[i] = rows.getTableRows(row);
		}
		// project back to original data set with closest X values
		int[][] outRows = new int[outVals[0].length][];
		for (int i = 0; i < outRows.length; i++) {
			// Each output point takes the table rows of the data point nearest to it in x.
			outRows[i] = rowsByX[getClosest(outVals[0][i], X)];
		}
		return new StatResults(outVals, outRows);
	}
	/**
	 * Finds the closest value in a array of ordered values and returns its index
	 * @param value the value to search for
	 * @param xValues the values to search for it in
	 * @return the index of the closest value
	 */
	private int getClosest(double value, double[] xValues) {
		int pos = Arrays.binarySearch(xValues, value);
		if (pos >= 0) {
			return pos;
		}
		// A negative result from binarySearch encodes the insertion point as -pos-1.
		pos = -1-pos;
		if (pos == 0) {
			return pos;
		} else if (pos == xValues.length) {
			return pos-1;
		}
		double closest = xValues[pos];
		// The value lies between xValues[pos-1] and xValues[pos]; it goes to the lower index
		// unless it is past xValues[pos].
		if (value < closest) {
			return pos-1;
		} else {
			return pos;
		}
	}
}
