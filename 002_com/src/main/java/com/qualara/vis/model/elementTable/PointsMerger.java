package com.qualara.vis.model.elementTable;

import com.qualara.vis.model.CasedMultiPointArray;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.util.PointArray;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Combines all rows in the point array that differ
 * only in their y coordinate into one, taking the mean y
 * coordinate of the combined rows. Matching cases for
 * the combined rows are merged.
 * <p>
 * All y-values that consist only of missing values stay missing.
 * Values with the same x coordinates as non-missing rows are not
 * included in the result.
 *
 */
class PointsMerger {

    private final boolean inPairs;

    PointsMerger(boolean inPairs) {
        this.inPairs = inPairs;
    }


    /**
     * Sorts rows by every coordinate except y and collapses each run of equal rows into one. The
     * returned array's item count equals the number of distinct keys, and its cases are the
     * concatenated cases of the merged rows.
     */
    CasedPointArray merge(CasedPointArray values) {

        Cases cases = values.getCases();

        if (values instanceof CasedMultiPointArray) {
            PointArray[] multiPoints = ((CasedMultiPointArray) values).getMultiPoints();

            // sort all arrays according to the sort order of the
            // first one of them -- they should all be the same
            int[] order = getSortOrder(multiPoints[0]);
            assert order.length == values.getItemCount();

            // merge rows in the cases for all arrays with the same
            // independent variable values and reorder cases according
            // to the sort order
            Cases sortedCases = sortAndMergeCases(cases, multiPoints[0], order);

            // merge the yvalues accordingly for all the point arrays
            for (int i = 0; i < multiPoints.length; i++) {
                // The arrays are replaced in the input array itself, so the caller's multi-point
                // array now holds the merged versions.
                multiPoints[i] =
                        applyOrderAndMerge(
                                multiPoints[i],
                                order, sortedCases.getItemCount()
                        );
            }
            return new CasedMultiPointArray(multiPoints, sortedCases);
        } else {
            // work just the same as above, but in the case of a single
            // point array
            PointArray points = values.getPoints();
            int[] order = getSortOrder(points);
            assert order.length == values.getItemCount();
            Cases sortedCases = sortAndMergeCases(cases, points, order);
            PointArray sortedPoints = applyOrderAndMerge(points, order, sortedCases.getItemCount());
            return new CasedPointArray(sortedPoints, sortedCases);
        }
    }

    /**
     * Returns item indices, not point indices, sorted by the non-y coordinates. In paired mode
     * only the first point of each pair is compared, and dividing by step turns point index 4 into
     * item 2.
     */
    private int[] getSortOrder(PointArray points) {

        int step = inPairs ? 2 : 1; // for points in pairs we only want to sort the first point in each pair

        // sort points according to the independent variables,
        // ignoring the y coordinates
        Integer[] order = new Integer[points.length() / step];
        for (int i = 0; i < order.length; i++) {
            order[i] = new Integer(step * i);
        }
        // The sort is stable, so equal keys keep their original row order, and the merged non-y
        // values come from the first of them.
        Comparator pointComparator = new PointArray.PointComparator(points, true);
        Arrays.sort(order, pointComparator);

        int[] result = new int[order.length];
        for (int i = 0; i < order.length; i++) {
            result[i] = order[i].intValue() / step;
        }
        return result;
    }

    /**
     * Also counts the groups first, so that the per-group case arrays can be sized exactly.
     */
    private Cases sortAndMergeCases(
            Cases cases, PointArray points, int[] order) {

        int count = uniqueIndependentVariablePointCount(points, order);

        int step = inPairs ? 2 : 1; // for points in pairs we only want to sort the first point in each pair

        // for each of the unique points that point array will
        // contain merge all the cases that correspond to the
        // y-values of the point array
        int[][] itemCases = new int[count][];
        int at = 0;
        for (int i = 0; i < order.length; ) {
            int sameCount = 1;
            // Cases of consecutive equal rows are appended in sorted order. For example, rows with
            // cases {0} and {3,5} become {0,3,5}, and duplicates are kept.
            int[] c = cases.getCases(order[i]);
            while (i + sameCount < order.length &&
                    sameAsPrevious(points, order, i + sameCount, step)) {
                int[] d = cases.getCases(order[i + sameCount]);
                int[] e = new int[c.length + d.length];
                System.arraycopy(c, 0, e, 0, c.length);
                System.arraycopy(d, 0, e, c.length, d.length);
                c = e;
                sameCount++;
            }
            itemCases[at] = c;
            i += sameCount;
            at++;
        }

        assert at == count;

        return Cases.makeOneToManyCases(itemCases);
    }

    private int uniqueIndependentVariablePointCount(
            PointArray points, int[] order) {
        int step = inPairs ? 2 : 1; // for points in pairs we only want to sort the first point in each pair

        // points are sorted in by order independent variables,
        // so just loop through and compare consecutive points
        int count = order.length;
        for (int i = 1; i < order.length; i++) {
            if (sameAsPrevious(points, order, i, step)) {
                count -= 1;
            }
        }
        return count;
    }

    private PointArray applyOrderAndMerge(
            PointArray points, int[] order, int count) {
        // In paired mode each group produces two output points. The first and second points of the
        // pairs are merged separately, at offsets 0 and 1.
        if (inPairs) {
            PointArray result = new PointArray(points.dimensionCount(), 2 * count);
            merge(points, order, result, 0, 2);
            merge(points, order, result, 1, 2);
            return result;
        } else {

            PointArray result = new PointArray(points.dimensionCount(), count);
            merge(points, order, result, 0, 1);
            return result;
        }
    }

    /**
     * For each run of equal keys, writes one point whose y is the mean of the non-NaN y values.
     * NaN values are skipped, so ys 2, NaN and 4 give 3. A run with no non-NaN value gives NaN.
     * The y dimension is always index 1 here.
     */
    private void merge(
            PointArray points, int[] order, PointArray result, int start, int step) {
        int at = 0;
        for (int i = 0; i < order.length; ) {
            // each iteration merges one set of points (all with the same coordinates
            // except for y) into a single point
            int sameCount = 0;
            double y = 0;
            int denominator = 0;
            while (i + sameCount < order.length &&
                    (sameCount == 0 // the first point is always ok
                            ||
                            sameAsPrevious(points, order, i + sameCount, step))
                    ) {
                float v = points.get(1, step * order[i + sameCount] + start);
                if (!Float.isNaN(v)) {
                    denominator++;
                    y += v;
                }
                sameCount++;
            }
            // set each coordinate of the output point
            for (int d = 0; d < points.dimensionCount(); d++) {
                float value;
                if (d == 1) {
                    // for the y-coordinate we record the mean y value
                    if (denominator > 0) {
                        value = (float) (y / denominator);
                    } else {
                        // or use a missing if all y values are missing
                        value = Float.NaN;
                    }
                } else {
                    // any other dimension has the same coordinate value as the
                    // first of the rows being merged
                    value = points.get(d, step * order[i] + start);
                }
                result.set(d, step * at + start, value);
            }
            i += sameCount;
            at++;
        }
    }

    /**
     * Compares the non-y coordinates of sorted item index and the one before it. The index must be
     * at least 1. Dimension 1 is treated as y regardless of the scale system.
     */
    private boolean sameAsPrevious(
            PointArray points, int[] order, int index, int step) {
        for (int d = 0; d < points.dimensionCount(); d++) {
            if (d != 1 && // the Y dimension is ignored in the point comparison
                    PointArray.compareDoubles(
                            points.get(d, step * order[index]),
                            points.get(d, step * order[index - 1])
                    ) != 0) {
                return false;
            }
        }
        return true;
    }


}
