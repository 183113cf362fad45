/*
 * Holds the number of category and numeric columns and a per-numeric-column Range that widens as
 * rows are added. It computes two kinds of distance. For numbers it is a range-normalised
 * difference scaled by a combination of the two row weights. For categories it is a weighted count
 * of mismatched values.
 */
package com.qualara.vis.util.rowreduction;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Range;

@Copyright("\r\n\r\n" +
        "Licensed Materials - Property of IBM\r\n\r\n" +
        "IBM SPSS Products: Visualization Platform\r\n\r\n" +
        "(C) Copyright IBM Corp. 2003, 2011\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class NNMetric {
    private final int catCount;
    private final int numCount;
    private final Range[] ranges;

    NNMetric(int catCount, int numCount) {
        this.catCount = catCount;
        this.numCount = numCount;
        // Each range starts as Range.EMPTY and grows only through modifyRanges.
        ranges = new Range[numCount];
        for (int i = 0; i < ranges.length; ++i) {
            ranges[i] = Range.EMPTY;
        }
    }

    int getCatCount() {
        return catCount;
    }

    int getNumCount() {
        return numCount;
    }

    Range[] getRanges() {
        return ranges;
    }

    /**
     * Each added row has to pass through here so that the ranges cover the data; the array needs
     * at least numCount entries.
     */
    void modifyRanges(double[] numbers) {
        for (int i = 0; i < numCount; ++i) {
            ranges[i] = ranges[i].union(numbers[i]);
        }
    }

    double distance(double[] numerics0, double[] numerics1, double weight0, double weight1) {
        // each numeric difference is scaled by its dimension's range
        double d = 0.0;
        for (int i = 0; i < numCount; ++i) {
            double ndim = Math.abs(numerics0[i] - numerics1[i]);
            // A NaN difference, such as from a missing value, contributes nothing.
            if (!Double.isNaN(ndim)) {
                d += ndim / ranges[i].getRange();
            }
        }
        // The factor is the harmonic mean of the weights: weights 1 and 3 give 1.5. Example sum:
        // differences 2 and 1 over ranges 10 and 4 give 0.2 + 0.25 = 0.45.
        return d * (2.0 * weight0 * weight1 / (weight0 + weight1));
    }

    double distance(String[] cats0, String[] cats1, double weight0, double weight1) {
        double d = 0.0;
        String OTHER = "[OTHER]";            //$NON-NLS-1$
        for (int i = 0; i < catCount; ++i) {
            // Columns where either side is null, or the values are equal, add nothing. Example:
            // "a" against "b" with weights 2 and 3 adds 5, and "[OTHER]" against "b" adds 3.
            if (cats0[i] != null && cats1[i] != null && !cats0[i].equals(cats1[i])) {
                // a value that is already [OTHER] adds no weight
                if (!cats0[i].equals(OTHER)) {
                    d += weight0;
                }
                if (!cats1[i].equals(OTHER)) {
                    d += weight1;
                }
            }
        }
        return d;
    }

    private boolean equals(String c0, String c1) {
        if (null == c0) {
            return null == c1;
        } else {
            return c0.equals(c1);
        }
    }

    public int dimensionCount() {
        return catCount + numCount;
    }

    /**
     * KDNode uses this to scale the pivot gap into distance units.
     */
    public double getRange(int dimIndex) {
        return ranges[dimIndex].getRange();
    }
}
