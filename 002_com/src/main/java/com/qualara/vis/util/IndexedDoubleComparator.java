package com.qualara.vis.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Used to create a sort order [0,...,N-1] for the values of a double array.
 * That is, use this sort order to sort an array:
 * <pre>
 *   a = new double[] {2.3, 1.0, .1, 4.5};
 *
 *   sortOrder = IndexedDoubleComparator.makeIndexedSortOrder(a, null);
 *   --> sortOrder == new Integer[] {2, 1, 0, 3};
 * </pre>
 *
 */
public class IndexedDoubleComparator implements Comparator {
    /** The array of double values to compare. */
    private final double[] data;

    /**
     * Creates a new instance of IndexedDoubleComparator.
     *
     * @param data The array of double values to compare.
     */
    private IndexedDoubleComparator(double[] data) {
        this.data = data;
    }

    /** @see Comparator#compare */
    public int compare(Object o1, Object o2) {
        Integer index1 = (Integer)o1;
        Integer index2 = (Integer)o2;
        // Indices index into data; Double.compare puts NaN after every other value and -0.0 before
        // 0.0.
        double v1 = data[index1];
        double v2 = data[index2];
        return Double.compare(v1, v2);
    }

    /**
     * Creates a sort order for an array of double values.
     *
     * For example, if x = new double[] {2.3, 1, .1, 4.5} then the result of this method is
     * [2, 1, 0, 3].
     *
     * @param x An array of double values.
     * @param weights if non-null, each weights[i] is a weight for x[i].  x[i] is only included in the
     *          sort order if weights == null or weights[i] > 0.
     * @return The indices of the included values of x, ordered by ascending value.
     */
    public static Integer[] makeIndexedSortOrder(double[] x, double[] weights) {
        int N = x.length;
        if (weights != null) {
            // The array is sized by the positive-weight count, so weights must be at least as long
            // as x and counted with the same rule as the loop below.
            N = countValidWeights(weights);
        }
        Integer[] sortOrder = new Integer[N];
        int at = 0;
        for (int i = 0; i < x.length; i++) {
            // A zero, negative or NaN weight excludes the index, since every comparison with NaN
            // is false.
            if ((weights == null) || (weights[i] > 0)) {
                sortOrder[at++] = new Integer(i);
            }
        }
        // The sort is stable, so equal values keep ascending index order; for example, {1,1,0}
        // gives [2,0,1].
        Arrays.sort(sortOrder, new IndexedDoubleComparator(x));
        return sortOrder;
    }

    /** Returns the number of valid weights in the given array of doubles. */
    private static int countValidWeights(double[] weights) {
        int N = 0;
        for (int i = 0; i < weights.length; i++) {
            if (weights[i] > 0) N++;
        }
        return N;
    }
}
