/*
 * Holds one group of row indices, kept sorted by their y value, together with the total number of
 * cases those rows map to. It returns the group's cases, values in any dimension and weights, all
 * in that y order. The cases object and yDim are fixed at construction, and every addRow must be
 * given the same data table that later calls read.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

class IndexerInfo {

    private List rows;
    private int casesCount = 0;
    private Cases cases;
    private int yDim;

    public IndexerInfo(Cases cases, int yDim) {
        this.cases = cases;
        this.yDim = yDim;
        rows = new LinkedList();
    }

    /**
     * Scans to the first row whose y is strictly greater and inserts before it, so equal y values
     * keep their insertion order. Example: y values 3, 1, 3 for rows 0, 1, 2 give the order [1, 0,
     * 2].
     */
    public void addRow(int row, double[][] data) {
        double y = data[yDim][row];
        ListIterator iterator = rows.listIterator();
        boolean done = false;
        while (iterator.hasNext() && !done) {
            double rowY = data[yDim][((Integer) iterator.next()).intValue()];
            if (rowY > y) {
                iterator.previous();
                done = true;
            }
        }
        iterator.add(new Integer(row));
        // casesCount must grow with every row, because getCases sizes its array from it.
        casesCount += cases.getCases(row).length;
    }

    public int[] getCases() {
        int[] result = new int[casesCount];
        int N = 0;
        int[] rowsArray = getRowArray();
        for (int i = 0; i < rowsArray.length; i++) {
            int r = rowsArray[i];
            int[] c = cases.getCases(r);
            for (int j = 0; j < c.length; j++) {
                result[N] = c[j];
                N++;
            }
        }
        return result;
    }

    private int[] getRowArray() {
        int[] result;
        result = new int[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            Integer integer = (Integer) rows.get(i);
            result[i] = integer.intValue();
        }
        return result;
    }

    public double[] getData(final double[][] data, int dim) {
        if (data == null) {
            return null;
        }
        double[] result = new double[rows.size()];
        int[] rowsArray = getRowArray();
        for (int i = 0; i < rowsArray.length; i++) {
            result[i] = data[dim][rowsArray[i]];
        }
        return result;
    }

    public double[] getWeights(final double[] data) {
        if (data == null) {
            return null;
        }
        double[] result = new double[rows.size()];
        int[] rowsArray = getRowArray();
        for (int i = 0; i < rowsArray.length; i++) {
            result[i] = data[rowsArray[i]];
        }
        return result;
    }

    /**
     * Returns the first case of the lowest-y row that has any case, or -1 when no row has one.
     */
    public int getRow() {
        for (int i = 0; i < rows.size(); i++) {
            Integer index = (Integer) rows.get(i);
            int[] rowCases = cases.getCases(index.intValue());
            if (rowCases.length > 0) {
                return rowCases[0];
            }
        }
        return -1;
    }

}
