/*
 * Builds a balanced k-d tree over numeric rows and answers nearest-other-row queries. The
 * constructor makes one per-column comparator from the metric's numeric count, then build sorts on
 * the current column, splits at the median and recurses on the next column. nearest starts the
 * search at column 0 with an unbounded distance.
 */
package com.qualara.vis.util.rowreduction;

import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

@Copyright("\r\n\r\n" +
        "Licensed Materials - Property of IBM\r\n\r\n" +
        "IBM SPSS Products: Visualization Platform\r\n\r\n" +
        "(C) Copyright IBM Corp. 2003, 2011\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class KDTree {

    private final NNMetric info;

    private final KDNode root;

    private final Comparator<RRNumericRow>[] dimCompare;

    public KDTree(NNMetric info, Collection<RRNumericRow> points) {
        // Copies the collection into an array; only that array gets reordered by build.
        this(info, points.toArray(new RRNumericRow[points.size()]));
    }

    /**
     * The given array is sorted in place during building, so its order changes.
     */
    public KDTree(NNMetric info, RRNumericRow[] points) {
        this.info = info;
        dimCompare = new DimComparator[info.getNumCount()];
        for (int i = 0; i < dimCompare.length; ++i) {
            dimCompare[i] = new DimComparator(i);
        }
        root = build(points, 0);
    }

    private static final class DimComparator implements Comparator<RRNumericRow> {
        private final int dim;

        public DimComparator(int dim) {
            this.dim = dim;
        }

        public int compare(RRNumericRow o1, RRNumericRow o2) {
            return Double.compare(o1.values[dim], o2.values[dim]);
        }
    }

    private KDNode build(RRNumericRow[] points, int dimIndex) {
        if (null == points) {
            return null;
        }
        // Callers pass either null, which yields no node, or a non-empty array.
        assert points.length > 0;

        dimIndex = dimIndex % info.getNumCount();
        if (points.length == 1) {
            return new KDNode.Leaf(points[0]);
        } else {
            Arrays.sort(points, dimCompare[dimIndex]);
            // For two or more rows the pivot index lies between 1 and length-1, so both halves are
            // non-empty; with 5 rows, rows 0–1 go lower and rows 2–4, including the pivot row, go
            // upper.
            int pivotIndex = points.length / 2;
            double pivotValue = points[pivotIndex].values[dimIndex];
            RRNumericRow[] lower;
            if (pivotIndex > 0) {
                lower = new RRNumericRow[pivotIndex];
                System.arraycopy(points, 0, lower, 0, lower.length);
            } else {
                lower = null;
            }
            RRNumericRow[] upper;
            if (pivotIndex < points.length) {
                upper = new RRNumericRow[points.length - pivotIndex];
                System.arraycopy(points, pivotIndex, upper, 0, upper.length);
            } else {
                upper = null;
            }
            // Drops the local reference before recursing; the halves are separate copies.
            points = null;
            return new KDNode.Interior(pivotValue, build(lower, dimIndex + 1), build(upper, dimIndex + 1));
        }
    }

    public NNTarget nearest(RRNumericRow query) {
        // Starting from Double.MAX_VALUE lets any other row qualify; the result is null when the
        // tree holds no row other than the query.
        return root.closest(query, info, Double.MAX_VALUE, 0);
    }
}
