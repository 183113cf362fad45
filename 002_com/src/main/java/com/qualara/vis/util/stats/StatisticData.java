package com.qualara.vis.util.stats;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Takes the data coordinates and sorts them so they are in order
 * by the first coordinate, then by each following one.
 */
public class StatisticData {

    private double[][] data;

    private double[] weight;

    private int[] caseIDs;

    /**
     * Sorts rows by column 0, then column 1 and so on, and reorders weight and case IDs the same
     * way. data needs at least one column; caseIDs must not be null, but weight may be.
     */
    public StatisticData(double[][] data, double[] weight, int[] caseIDs) {
        int nRows = data[0].length;
        int nCols = data.length;

        //create indexes
        Integer[] indices = new Integer[data[0].length];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = new Integer(i);
        }

        // The sort is stable, so rows with equal tuples keep their input order.
        Arrays.sort(indices, new TupleComparator(data, nCols));

        this.data = new double[nCols][nRows];
        for (int i = 0; i < nCols; i++) {
            for (int j = 0; j < nRows; j++) {
                this.data[i][j] = data[i][indices[j].intValue()];
            }
        }

        if (weight != null) {
            this.weight = new double[nRows];
            for (int j = 0; j < nRows; j++) {
                this.weight[j] = weight[indices[j].intValue()];
            }
        }

        this.caseIDs = new int[nRows];
        for (int j = 0; j < nRows; j++) {
            this.caseIDs[j] = caseIDs[indices[j].intValue()];
        }
    }

    public double[][] getData() {
        return data;
    }

    public double[] getWeight() {
        return weight;
    }

    public int[] getCaseIDs() {
        return caseIDs;
    }

    /**
     * Compares row indices by the tuples of their coordinates.
     */
    private class TupleComparator implements Comparator {
        private double[][] data;
        private int max;

        private TupleComparator(double[][] data, int max) {
            this.data = data;
            this.max = max;
        }

        public int compare(Object o1, Object o2) {
            int index1 = ((Integer) o1).intValue();
            int index2 = ((Integer) o2).intValue();

            for (int i = 0; i < max; i++) {
                // NaN compares unequal to everything and is neither less nor greater, so a NaN
                // sorts as greater than any other value it meets and equal to another NaN.
                if (data[i][index1] != data[i][index2]) {
                    int c = Double.compare(data[i][index1], data[i][index2]);
                    if (c != 0) {
                        return c;
                    }
                }
            }
            return 0;
        }

    }

}
