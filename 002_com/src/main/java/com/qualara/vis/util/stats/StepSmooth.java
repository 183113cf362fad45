package com.qualara.vis.util.stats;

import com.qualara.vis.model.Cases;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.util.Range;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Steps left, center or right depending on the method you chose.
 */
public class StepSmooth {
    /**
     * Multiplied by each dimension's extent in makeScaledEpsilonArray, so the offset scales with
     * the data.
     */
    private static final double EPSILON = 1.0e-6; // A tiny number, used to adjust points left or right depending on the smooth method.
    private final SmoothMethodType method;
    private final int[] EMPTY_CASES;

    public StepSmooth(SmoothMethodType method) {
        this.method = method;
        EMPTY_CASES = new int[0];
    }

    /**
     * data[0] is x and data[1] is y. When x is categorical, every missing category in its range is
     * first added as a point with NaN in the other dimensions.
     */
    public StatResults compute(double[][] data, Cases cases, Range[] ranges, boolean[] isCategorical) {
        int originalLength = data[0].length;
        double[][] augmentedData = augmentData(data, ranges, isCategorical);
        int dataN = augmentedData[0].length;

        // Added points have no cases, so cases is padded with empty entries to keep one entry per
        // point.
        if (originalLength != dataN) {
            cases = augmentCases(cases, dataN); // This makes sure cases matches our new data set.
        }

        // Returns the original data unchanged, and every case row shares the same array from
        // getAllCases.
        if (dataN < 2) {
            StatResults results = new StatResults();
            results.setCoordinates(data);
            results.setCaseIDs(cases.getAllCases(), dataN);
            return results;
        }

        Integer[] order = new Integer[dataN];
        for (int i = 0; i < order.length; i++) {
            order[i] = new Integer(i);
        }

        // Puts points in traversal order; the step builders read data only through this order.
        Arrays.sort(order, new Smooth.IndexedRowComparatorUsingYLast(augmentedData));

        double[] e = makeScaledEpsilonArray(augmentedData, order, dataN);

        if (method.equals(SmoothMethodType.STEP_RIGHT)) {
            return makeRight(augmentedData, cases, dataN, order, e);
        } else if (method.equals(SmoothMethodType.STEP_LEFT)) {
            return makeLeft(augmentedData, cases, dataN, order, e);
        } else { //STEP_CENTER
            return makeCenter(augmentedData, cases, dataN, order, e);
        }
    }

    /**
     * This reconciles the cases with our new data set. The new data set will be longer, and the current cases object
     * does not match up with the points in our data set.
     */
    private Cases augmentCases(Cases cases, int dataN) {
        int[][] augmentedCases = new int[dataN][];
        for (int i = 0; i < dataN; i++) {
            if (i < cases.getItemCount()) {
                augmentedCases[i] = cases.getCases(i);
            } else {
                augmentedCases[i] = EMPTY_CASES;
            }
        }
        return Cases.makeOneToManyCases(augmentedCases);
    }

    private static double[][] augmentData(double[][] data, Range[] ranges, boolean[] isCategorical) {
        // Only a categorical x is augmented; y's categorical flag is ignored.
        if (!isCategorical[0]) return data;

        // Assumes the categories are whole steps of 1 from min to max. For the range 1..4 with x =
        // {1, 4, 2}, only 3 is missing.
        DoubleSet missingValues = new DoubleSet(ranges[0].getMin(), ranges[0].getMax());
        for (int i = 0; i < data[0].length; i++) {
            // Removal uses Double equality, so only values that exactly equal min + k remove a
            // category.
            missingValues.remove(data[0][i]);
        }

        double[][] result = new double[data.length][data[0].length + missingValues.size()];
        for (int i = 0; i < result.length; i++) {
            System.arraycopy(data[i], 0, result[i], 0, data[i].length);
            Arrays.fill(result[i], data[i].length, result[i].length, Double.NaN);
        }

        int row = data[0].length;
        // HashSet iteration order is unspecified; the added points get sorted later.
        for (Iterator iterator = missingValues.iterator(); iterator.hasNext();) {
            Double aDouble = (Double) iterator.next();
            result[0][row++] = aDouble.doubleValue();
        }
        return result;
    }

    /**
     * A set of discrete values. There has to be a more 'generic' data structure that does this, but this class is used
     * for data smoothing for now.
     */
    static class DoubleSet {
        Set set = new HashSet();

        private DoubleSet(double min, double max) {
            // Counting up by 1.0 in floating point can drift for large or fractional bounds.
            for (double i = min; i <= max; i += 1.0d) {
                set.add(new Double(i));
            }
        }

        private void remove(double aDouble) {
            set.remove(new Double(aDouble));
        }

        private Iterator iterator() {
            return set.iterator();
        }

        private int size() {
            return set.size();
        }
    }

    /**
     * Draws the step centered between extreme values.
     *
     * @param dataN  The number of actual data points
     * @param order  An array that represents the sort order of the data.
     * @param e      The scaled epsilons.
     */
    private StatResults makeCenter(double[][] data, Cases cases, int dataN, Integer[] order, double[] e) {
        // Each interval after the first point adds 3 output points: mid - e, mid and the point
        // itself. For 4 points this gives 10.
        int length = (dataN - 1) * 3 + 1;
        double[][] result = new double[data.length][length];
        int[][] resultCases = new int[length][];
        int last = order[0].intValue();
        resultCases[0] = cases.getCases(last);

        for (int d = 0; d < result.length; d++) {
            result[d][0] = data[d][last];
        }
        for (int i = 1; i < dataN; i++) {
            int current = order[i].intValue();
            for (int d = 0; d < result.length; d++) {
                if (d == 1) {
                    // x going backwards means the sort has wrapped to a new series, so y is set to
                    // NaN to break the line there.
                    if (data[0][last] > data[0][current]) { // If we've jumped off an extreme,
                        result[1][3 * i - 2] = Double.NaN; // put in missing values so the line
                        result[1][3 * i - 1] = Double.NaN; // doesn't non continuously jump.
                    } else {
                        result[1][3 * i - 2] = data[d][last];
                        result[1][3 * i - 1] = data[d][current];
                    }
                } else {
                    if (data[d][last] == data[d][current]) {
                        result[d][3 * i - 2] = data[d][last];
                        result[d][3 * i - 1] = data[d][last];
                    } else {
                        // Between 1 and 2 with e = 3e-6, the outputs are 1.4999985, 1.5 and then
                        // 2.
                        double mid = (data[d][last] + data[d][current]) / 2.0D;
                        result[d][3 * i - 2] = mid - e[d];
                        result[d][3 * i - 1] = mid;
                    }
                }
            }
            for (int d = 0; d < result.length; d++) {
                result[d][3 * i] = data[d][current];
            }
            resultCases[3 * i - 2] = cases.getCases(last);
            resultCases[3 * i - 1] = cases.getCases(last);
            resultCases[3 * i] = cases.getCases(current);

            last = current;
        }
        return new StatResults(result, resultCases);
    }

    /**
     * Draws the step right after each point.
     */
    private StatResults makeRight(double[][] data, Cases cases, int dataN, Integer[] order, double[] e) {
        // Each interval adds a point just right of the last x, at the new y, then the new point
        // itself.
        double[][] result = new double[data.length][(dataN * 2) - 1]; // There are two points for every data point,
        int[][] resultCases = new int[(dataN * 2) - 1][]; // except the first.
        int last = order[0].intValue();
        resultCases[0] = cases.getCases(last);

        for (int d = 0; d < result.length; d++) {
            result[d][0] = data[d][last];
        }
        for (int i = 1; i < dataN; i++) {
            int current = order[i].intValue();
            for (int d = 0; d < result.length; d++) {
                if (d == 1) {
                    if (data[0][last] > data[0][current]) { // If we've jumped off an extreme,
                        result[1][2 * i - 1] = Double.NaN; // put in missing values so the line
                        result[1][2 * i] = Double.NaN; // doesn't non continuously jump.
                    } else {
                        result[1][2 * i - 1] = data[d][current];
                        result[1][2 * i] = data[d][current];
                    }
                } else {
                    if (data[d][last] == data[d][current]) { // Make a straight shot directly to the point
                        result[d][2 * i - 1] = data[d][last];
                        result[d][2 * i] = data[d][last];
                    } else {
                        // e[d] moves the riser slightly past last so it is not exactly vertical.
                        result[d][2 * i - 1] = data[d][last] + e[d];
                        result[d][2 * i] = data[d][current];
                    }
                }
            }
            // Reuses the case entry of the previous output point, which is always
            // cases.getCases(last).
            resultCases[2 * i - 1] = resultCases[2 * i - 2];
            resultCases[2 * i] = cases.getCases(current);
            last = current;
        }
        return new StatResults(result, resultCases);
    }

    /**
     * Draws the step right before each point.
     *
     * @param dataN  The number of actual data points
     * @param order  An array that represents the sort order of the data.
     * @param e      The scaled epsilons.
     */
    private StatResults makeLeft(double[][] data, Cases cases, int dataN, Integer[] order, double[] e) {
        double[][] result = new double[data.length][(dataN * 2) - 1]; // There are two points for every data point,
        int[][] resultCases = new int[(dataN * 2) - 1][]; // except the first.
        int last = order[0].intValue();
        resultCases[0] = cases.getCases(last);

        for (int d = 0; d < result.length; d++) {
            result[d][0] = data[d][last];
        }
        for (int i = 1; i < dataN; i++) {
            int current = order[i].intValue();

            for (int d = 0; d < result.length; d++) {
                if (d == 1) {
                    if (data[0][last] > data[0][current]) { // If we've jumped off an extreme,
                        result[1][2 * i - 1] = Double.NaN; // put in missing values so the line
                        result[1][2 * i] = Double.NaN; // doesn't non continuously jump.
                    } else {
                        result[1][2 * i - 1] = data[d][last];
                        result[1][2 * i] = data[d][current];
                    }
                } else {
                    if (data[d][last] == data[d][current]) { // Make a straight shot directly to the point
                        result[d][2 * i - 1] = data[d][last];
                        result[d][2 * i] = data[d][last];
                    } else {
                        // Puts the riser 2e before current. With e = 3e-6 and current = 2, it
                        // falls at 1.999994.
                        result[d][2 * i - 1] = data[d][current] - 2.0D * e[d];
                        result[d][2 * i] = data[d][current];
                    }
                }
            }
            resultCases[2 * i - 1] = cases.getCases(last);
            resultCases[2 * i] = cases.getCases(current);
            last = current;
        }
        return new StatResults(result, resultCases);
    }

    /**
     * Scales the epsilon by the extent of each dimension.
     *
     * @param order An array that represents the sort order of the data.
     * @param dataN The number of actual data points
     */
    private double[] makeScaledEpsilonArray(double[][] data, Integer[] order, int dataN) {
        // e[i] = EPSILON * (last - first) in sorted order. This is exact for x; for other
        // dimensions the sort is not by that dimension, so the span may be negative or not the
        // full extent.
        double[] e = new double[data.length];

        for (int i = 0; i < data.length; i++) {
            e[i] = EPSILON * (data[i][order[dataN - 1].intValue()] - data[i][order[0].intValue()]);
            // A zero span would make the riser vertical, so the unscaled EPSILON is used instead.
            if (e[i] == 0.0D) {
                e[i] = EPSILON;
            }
        }
        return e;
    }

}
