package com.qualara.vis.util.rowreduction;

import com.qualara.vis.util.Copyright;

import java.util.Arrays;

/**
 * A numeric row for use in the row reduction algorithm.
 * <p>
 * It maintains a weight for ease of recomputation of the combined
 * row when rows get merged.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
final class RRNumericRow implements Comparable<RRNumericRow> {

	final double[] values;
	// Not final, because the center row's weight is updated as rows are added
	double weight;

	public RRNumericRow(double[] values, double weight) {
		this.values=values;
		this.weight=weight;
	}

	public RRNumericRow(double[] values) {
		/* Default weight 1.0 */
		this.values=values;
		weight=1.0;
	}

	@Override
	public String toString() {
		return "{"+Arrays.toString(values)+":"+weight+"}";
	}

	@Override
	public int compareTo(RRNumericRow o) {
		// Weight is compared before values, so a lighter row always sorts before a heavier one
		// whatever its values hold.
		int ttest = Double.compare(weight,o.weight);
		if (ttest!=0) {
			return ttest;
		}
		// Assumes o has at least as many values as this row.
		for (int ii=0; ii<values.length; ii++) {
			int vtest = Double.compare(values[ii],o.values[ii]);
			if (vtest!=0) {
				return vtest;
			}
		}
		return 0;
	}

	/**
	 * Gives a new row and leaves both inputs unchanged. Its weight is the sum of the two weights.
	 */
	public RRNumericRow mergeWith(RRNumericRow o) {
		/* Weighted mean that ignores NaN values on either side. */
		double[] combined = new double[values.length];
		double wSum = weight + o.weight;
		for (int ii=0; ii<combined.length; ii++) {
			// When one side is NaN the other side's value is copied, so NaN stays only where both
			// sides are NaN.
			if (Double.isNaN(values[ii])) {
				combined[ii] = o.values[ii];
			}
			else if (Double.isNaN(o.values[ii])) {
				combined[ii] = values[ii];
			} else {
				// Example: weights 1 and 3 with values 2 and 6 give (2+18)/4 = 5, at weight 4.
				combined[ii] = (weight*values[ii]+o.weight*o.values[ii])/wSum;
			}
		}
		return new RRNumericRow(combined,wSum);
	}
}
