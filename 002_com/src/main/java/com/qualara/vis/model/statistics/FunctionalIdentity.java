/*
 * Passes data points through as a position statistic, changing only their order and adding rows
 * for absent categories. Column indices are sorted with a comparator from Smooth, and rows whose x
 * is NaN at the end of that order are dropped. When the x scale is categorical, a placeholder row
 * is inserted for each category with no data. Paired data is split into its even and odd columns;
 * each half goes through the single-point path, and the halves are interleaved again into an
 * IntervalSubGraph. Single data becomes a PointSubGraph, and every result row keeps its data,
 * strings, weight and case list together.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.IntervalSubGraph;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.Smooth;

import java.util.Arrays;

public final class FunctionalIdentity extends PositionStatistic {

    /**
     * The constructor is private and the class declares no instance fields of its own, so callers
     * share this one object.
     */
    public static final FunctionalIdentity INSTANCE = new FunctionalIdentity();

    /**
     * Case list given to every placeholder row; it has length zero, so sharing one array among all
     * results leaves nothing to overwrite.
     */
    private final static int[] EMPTY_CASES = new int[0];

    private FunctionalIdentity() {
        super(INITIALIZE_NONE, false, true);
    }

    /**
     * areaUnderCurve and originalCases are not read; the result depends only on the subset and the
     * scales.
     */
    public SubGraph compute(final DataSubset subset, final Scale[] scales, final Double areaUnderCurve, final Cases originalCases) {
        if (subset.areCoordsInPairs()) {
            return computeForPairs(subset, scales);
        }
        return computeForSingles(subset, scales);
    }

    /**
     * Columns 0, 2, 4, … form the first half and 1, 3, 5, … the second; each half is sorted and
     * padded on its own before the two are interleaved.
     */
    private SubGraph computeForPairs(final DataSubset subset, final Scale[] scales) {
        final SubGraph subset1 = computeForSingles(getLow(subset, 0), scales);
        final SubGraph subset2 = computeForSingles(getLow(subset, 1), scales);
        return combine(subset1, subset2);
    }

    /**
     * Copies every other column starting at offset, so for six columns offset 0 takes 0, 2, 4 and
     * offset 1 takes 1, 3, 5; an odd last column is dropped by the integer division. Null string
     * rows stay null and absent weights stay absent.
     */
    private DataSubset getLow(final DataSubset subset, final int offset) {
        final double[][] data = subset.getData();
        final double[][] resultData = new double[data.length][data[0].length / 2];
        for (int i = 0; i < resultData.length; i++) {
            for (int j = 0; j < resultData[0].length; j++) {
                resultData[i][j] = data[i][2 * j + offset];
            }
        }
        final String[][] strings = subset.getStrings();
        String[][] resultStrings = null;
        if (strings != null) {
            resultStrings = new String[strings.length][];
            for (int i = 0; i < resultStrings.length; i++) {
                if (strings[i] == null) {
                    continue;
                }
                resultStrings[i] = new String[strings[i].length / 2];
                for (int j = 0; j < resultStrings[i].length; j++) {
                    resultStrings[i][j] = strings[i][2 * j + offset];
                }
            }
        }
        final double[] weights = subset.getWeights();
        double[] resultWeights = null;
        if (weights != null) {
            resultWeights = new double[weights.length / 2];
            for (int i = 0; i < resultWeights.length; i++) {
                resultWeights[i] = weights[2 * i + offset];
            }

        }
        final Cases cases = subset.getCases();
        // Case lists are taken from the same positions as the data columns, so each kept column
        // stays tied to its own cases.
        final int[][] resultCases = new int[cases.getItemCount() / 2][];
        for (int i = 0; i < resultCases.length; i++) {
            resultCases[i] = cases.getCases(2 * i + offset);
        }
        return new DataSubset(resultData, resultStrings, resultWeights, Cases.makeOneToManyCases(resultCases));
    }

    /**
     * Puts entry j of each half at columns 2j and 2j+1, so halves of three points give six
     * columns; pairs follow the order each half got from computeForSingles. The assertions,
     * checked only when assertions are enabled, require both halves to have the same shape.
     */
    private SubGraph combine(final SubGraph subset1, final SubGraph subset2) {
        final double[][] data1 = subset1.getData();
        final double[][] data2 = subset2.getData();
        assert data1.length == data2.length;
        assert data1[0].length == data2[0].length;
        final int length = data1[0].length * 2;
        final double[][] data = new double[data1.length][length];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[0].length / 2; j++) {
                data[i][j * 2] = data1[i][j];
                data[i][j * 2 + 1] = data2[i][j];
            }
        }
        double[] weights = null;
        final double[] weights1 = subset1.getWeights();
        final double[] weights2 = subset2.getWeights();
        // Weights are copied only when the first half has them, and the second half is then read
        // over the same length.
        if (weights1 != null) {
            assert weights1.length == weights2.length;
            weights = new double[length];
            for (int j = 0; j < weights.length / 2; j++) {
                weights[j * 2] = weights1[j];
                weights[j * 2 + 1] = weights2[j];
            }
        }
        final Cases cases1 = subset1.getCases();
        final Cases cases2 = subset2.getCases();
        final int[][] resultCases = new int[data[0].length][];
        for (int i = 0; i < resultCases.length / 2; i++) {
            resultCases[i * 2] = cases1.getCases(i);
            resultCases[i * 2 + 1] = cases2.getCases(i);
        }
        return new IntervalSubGraph(data, weights, Cases.makeOneToManyCases(resultCases));
    }

    /**
     * N is the number of rows kept after dropping missing x plus one for each absent category, so
     * every write below lands in range. For a non-categorical x the absent count is 0 and N equals
     * the kept rows.
     */
    private SubGraph computeForSingles(final DataSubset subset, final Scale[] scales) {
        final double[][] data = subset.getData();
        final double[] weights = subset.getWeights();
        final String[][] strings = subset.getStrings();
        final Cases cases = subset.getCases();
        // Sorting boxed indices rather than the columns lets data, strings, weights and cases all
        // be gathered through one order.
        final Integer[] order = new Integer[data[0].length];
        for (int i = 0; i < order.length; i++) {
            order[i] = new Integer(i);
        }
        Arrays.sort(order, new Smooth.IndexedRowComparatorUsingYLast(data));
        int[] index = new int[order.length];
        for (int i = 0; i < index.length; i++) {
            index[i] = order[i].intValue();
        }
        // Only NaN x values at the end of the sorted order are removed, so this step relies on the
        // comparator placing them last.
        index = dropXMissingValues(index, data[0]);

        final int N = index.length + countMissingCategories(data, index, scales);

        final double[][] resultData = new double[data.length][N];
        final int[][] resultCases = new int[N][];
        double[] resultWeights = null;
        if (weights != null) {
            resultWeights = new double[N];
        }
        String[][] resultStrings = null;
        if (strings != null) {
            resultStrings = new String[strings.length][];
            for (int i = 0; i < strings.length; i++) {
                if (strings[i] != null) {
                    resultStrings[i] = new String[N];
                }
            }
        }

        // Example: a category range 0..3 with sorted x values 0, 0, 2 gives N = 3 + 2, and the
        // rows come out as 0, 0, placeholder 1, 2, placeholder 3.
        if (scales.length >= 1 && scales[0].isCategorical()) {
            final Range dataRange = scales[0].getDataRange();
            final int startIndex = (int) dataRange.getMin();
            final int endIndex = (int) dataRange.getMax();

            // Starting one below the first category lets a gap before the first present category
            // be filled as well; a run of equal ids adds nothing, because the gap from an id to
            // itself is empty.
            int currentIndex = startIndex - 1;
            int at = 0;
            for (int row = 0; row < index.length; row++) {
                final double v = data[0][index[row]];
                final int thisIndex = (int) v;

                at = addIntermediateMissingRows(currentIndex, thisIndex, at, resultData, resultCases, resultWeights,
                                                resultStrings, scales);
                currentIndex = thisIndex;

                for (int dim = 0; dim < data.length; dim++) {
                    resultData[dim][at] = data[dim][index[row]];
                    if (strings != null && strings[dim] != null) {
                        resultStrings[dim][at] = strings[dim][index[row]];
                    }
                }
                if (weights != null) {
                    resultWeights[at] = weights[index[row]];
                }
                resultCases[at] = cases.getCases(index[row]);
                at++;
            }
            // Fills the categories after the last present one, up to and including endIndex; the
            // returned position is not kept because nothing is written after it.
            addIntermediateMissingRows(currentIndex, endIndex + 1, at, resultData, resultCases, resultWeights,
                                       resultStrings, scales);
        } else {
            // For a non-categorical x, rows are copied straight in sorted order, so the row and
            // the write position are the same.
            for (int row = 0; row < index.length; row++) {
                for (int dim = 0; dim < data.length; dim++) {
                    resultData[dim][row] = data[dim][index[row]];
                    if (strings != null && strings[dim] != null) {
                        resultStrings[dim][row] = strings[dim][index[row]];
                    }
                }
                if (weights != null) {
                    resultWeights[row] = weights[index[row]];
                }
                resultCases[row] = cases.getCases(index[row]);
            }

        }

        return new PointSubGraph(resultData, resultStrings, resultWeights, Cases.makeOneToManyCases(resultCases));
    }

    /**
     * Scans back from the end while x is NaN. It returns the same array when nothing is trimmed
     * and a shorter copy otherwise; if every x is NaN the result is empty.
     */
    private int[] dropXMissingValues(final int[] index, final double[] data) {
        int N = index.length;
        while (N > 0 && Double.isNaN(data[index[N - 1]])) {
            N--;
        }
        if (N == index.length) {
            return index;
        }
        final int[] result = new int[N];
        System.arraycopy(index, 0, result, 0, N);
        return result;
    }

    /**
     * Writes one placeholder for each category strictly between previousIndex and nextIndex,
     * starting at position at, and returns the position after the last one. Nothing is written
     * when nextIndex is previousIndex + 1. Each placeholder has NaN in every dimension except the
     * category id in dimension 0, the x scale's canonical label when dimension 0 has strings,
     * weight 0, and no cases.
     */
    private int addIntermediateMissingRows(final int previousIndex, final int nextIndex, int at, final double[][] resultData,
                                           final int[][] resultCases, final double[] resultWeights, final String[][] resultStrings,
                                           final Scale[] scales) {
        for (int i = previousIndex + 1; i < nextIndex; i++) {
            for (int dim = 0; dim < resultData.length; dim++) {
                resultData[dim][at] = Double.NaN;
                if (resultStrings != null && resultStrings[dim] != null) {
                    resultStrings[dim][at] = null;
                }
            }
            resultData[0][at] = i;
            if (resultStrings != null && resultStrings[0] != null) {
                resultStrings[0][at] = scales[0].getCanonicalLabel(i);
            }
            if (resultWeights != null) {
                resultWeights[at] = 0;
            }
            resultCases[at] = EMPTY_CASES;
            at++;
        }
        return at;
    }

    /**
     * Counts the categories defined by the scale on dimension 0
     * for which no data is present in the indexed subset.
     * Consecutive indexed rows with the same category id are
     * counted as a single instance.
     *
     * @param data   The original data frame; each row is one
     *               dimension.
     * @param index  The order in which the data columns are visited.
     * @param scales An array of scales, one per dimension, though
     *               only the scale on dimension 0 will be used.
     * @return 0 if the scale is not categorical or no categories
     *         are missing, otherwise the number of missing categories.
     */
    static int countMissingCategories(final double[][] data, final int[] index, final Scale[] scales) {
        if (!scales[0].isCategorical()) {
            return 0;
        }
        final Range dataRange = scales[0].getDataRange();
        final int start = (int) dataRange.getMin();
        final int end = (int) dataRange.getMax();
        // Starts from the total number of categories and subtracts one for each new id met in the
        // visited order; for range 0..3 and ids 0, 0, 2 it goes 4, 3, 3, 2. Distinct ids are
        // counted correctly only when equal ids sit next to each other, as they do after the sort
        // in computeForSingles.
        int result = end - start + 1;
        int currentIndex = start - 1;
        for (int i = 0; i < index.length; i++) {
            final int thisIndex = (int) data[0][index[i]];
            if (thisIndex != currentIndex) {
                result--;
            }
            currentIndex = thisIndex;
            // Once every category has been seen the count is 0, so the remaining rows are not
            // read.
            if (result == 0) {
                return 0;
            }
        }
        return result;
    }

    public boolean reportsQuads() {
        return true;
    }

}
