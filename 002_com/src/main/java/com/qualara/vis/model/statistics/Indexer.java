/*
 * Groups the rows of a data table by their values in every dimension except yDim, then reduces
 * each group's y values with a SummaryStatistic. The constructor builds infoMap, a TreeMap from
 * Key (a row compared on its non-y dimensions) to Info (the group's row indices and case count),
 * so groups always come out in sorted key order. makeSummaryData writes one column per group, or
 * two for interval summaries. It copies the non-y values from the group's key row and fills yDim
 * with the summary. getCases walks the same map in the same order, so its cases line up with those
 * columns. augmentWithMissingCategoryCrossings can add empty groups before either call.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.statistics.summary.CountTrue;
import com.qualara.vis.model.statistics.summary.FractionTrue;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Indexer {

    private final double[][] data;
    private final double[] weights;
    private final Cases cases;
    private final SummaryStatistic summary;
    /**
     * Dimension being summarised; it is the one dimension left out of key comparison.
     */
    private final int yDim;
    /**
     * Number of leading dimensions checked for NaN by Key.isValid and multiplied over in
     * combinationCount.
     */
    private final int coordCount;
    private Scale[] scales;
    private Cases originalCases;
    private final Map infoMap;
    private final String[][] inputString;

    public Indexer(final double[][] data,
                   final String[][] inputString,
                   final double[] weights,
                   final Cases cases,
                   final SummaryStatistic summary,
                   final int yDim,
                   final int coordCount,
                   final Scale[] scales,
                   final Cases originalCases) {
        this.data = data;
        this.inputString = inputString;
        this.weights = weights;
        this.cases = cases;
        this.summary = summary;
        this.yDim = yDim;
        this.coordCount = coordCount;
        this.scales = scales;
        this.originalCases = originalCases;
        Log.fine("Indexer", "<init>", "Making InfoMap");
        infoMap = makeInfoMap();
        Log.fine("Indexer", "<init>", "Done making InfoMap");
    }

    private Map makeInfoMap() {
        Map result = new TreeMap();
        // data[0].length is the row count. Rows with NaN in a non-y coordinate are dropped.
        // Example with yDim 1: rows (1,5), (1,7), (2,3) give keys 1 and 2, with Info rows {0,1}
        // and {2}. The stored key is the group's first row, because put runs only when the group
        // is new.
        for (int i = 0; i < data[0].length; i++) {
            Indexer.Key key = new Key(data, inputString, weights, i);
            if (key.isValid()) {
                Indexer.Info info = (Indexer.Info) result.get(key);
                if (info == null) {
                    info = new Indexer.Info();
                    result.put(key, info);
                }
                info.addRow(i);
            }
        }
        return result;
    }

    /**
     * Each group contributes all cases of its rows, concatenated in row order; interval summaries
     * produce two columns per group, so the cases are paired to match.
     */
    Cases getCases() {
        int at = 0;
        int[][] c = new int[infoMap.size()][];
        Iterator iterator = infoMap.values().iterator();
        while (iterator.hasNext()) {
            Info info = (Info) iterator.next();
            c[at++] = info.getCases();
        }
        Cases cases = Cases.makeOneToManyCases(c);
        if (summary.isInterval()) {
            return Cases.makePairedCases(cases);
        } else {
            return cases;
        }
    }

    public double[][] makeSummaryData() throws VisualizationException {
        if (summary.isInterval()) {
            return computeIntervalValuedResult();
        } else {
            return computeSingleValuedResult();
        }
    }

    /**
     * One column per group: the non-y dimensions are copied from the key's row, and yDim is then
     * overwritten with the summary's first value.
     */
    private double[][] computeSingleValuedResult() throws VisualizationException {
        double[][] resultData = new double[data.length][infoMap.size()];
        int n = 0;
        Iterator iterator = infoMap.keySet().iterator();
        while (iterator.hasNext()) {
            Key key = (Key) iterator.next();
            for (int i = 0; i < resultData.length; i++) {
                resultData[i][n] = key.data[i][key.row];
            }
            // A key with NaN in a checked non-y coordinate gets NaN instead of a computed summary.
            if (key.isValid()) {
                double[] values = getComputedValues(key);
                resultData[yDim][n] = values[0];
            } else {
                resultData[yDim][n] = Double.NaN;
            }
            n++;
        }
        return resultData;
    }

    /**
     * Pulls the group's y values, y strings and weights out of the key's table, then calls the
     * summary. The summary object is shared, so its scale is reset from scales[yDim] on every
     * call. For a group added by augmentation, Info has no rows: the arrays are empty and getRow
     * gives -1.
     */
    private double[] getComputedValues(Key key) throws VisualizationException {
        Info sub = (Info) infoMap.get(key);
        double[] subData = sub.getData(key.data, yDim);
        String subString[] = sub.getString(key.inputString, yDim);
        double[] subWeights = sub.getWeights(key.weights);
        int subRow = sub.getRow();
        SummaryStatisticResult summaryStatisticResult =
                null;

        // If summary is of type FractionTrue or CountTrue, use the String version of compute.
        // Currently summary scale (String) must be set separately from that of DataSubset

        double[] result;

        if (scales != null && scales.length > yDim) {
            summary.setScale(scales[yDim]);
        }
        // Assemble cases corresponding to the row sets (types, ...) identified above
        final Cases rowMapping = Cases.makeCasesForExactMapping(sub.getCases());
        final Cases originalCasesForKey = Cases.makeReconstructedCases(originalCases, rowMapping);
        int[] cases = originalCasesForKey.getAllCases();
        // FractionTrue and CountTrue use their string overload only when yDim has a string column;
        // otherwise every summary gets the numeric y values.
        if (summary instanceof FractionTrue && subString != null) {
            FractionTrue fractionTrue = (FractionTrue) summary;
            summaryStatisticResult = fractionTrue.compute(subString, subWeights, subRow, cases, weights);
            result = summaryStatisticResult.getValues();
        } else if (summary instanceof CountTrue && subString != null) {
            CountTrue countTrue = (CountTrue) summary;
            summaryStatisticResult = countTrue.compute(subString, subWeights, subRow, cases, weights);
            result = summaryStatisticResult.getValues();
        } else {
            summaryStatisticResult = summary.compute(subData, subWeights, subRow, cases, weights);
            result = summaryStatisticResult.getValues();
        }
        return result;
    }

    /**
     * Two columns per group, at 2n and 2n+1, with identical non-y values; yDim takes the first two
     * summary values. If the summary returns null or fewer than two values, both columns are NaN.
     */
    private double[][] computeIntervalValuedResult() throws VisualizationException {
        double[][] resultData = new double[data.length][2 * infoMap.size()];
        int n = 0;
        Iterator iterator = infoMap.keySet().iterator();
        while (iterator.hasNext()) {
            Key key = (Key) iterator.next();
            for (int i = 0; i < resultData.length; i++) {
                resultData[i][2 * n] = key.data[i][key.row];
                resultData[i][2 * n + 1] = key.data[i][key.row];
            }
            final double[] computedValues = getComputedValues(key);
            if (computedValues != null && computedValues.length >= 2 ) {
                resultData[yDim][2 * n] = computedValues[0];
                resultData[yDim][2 * n + 1] = computedValues[1];
            } else {
                resultData[yDim][2 * n] = Double.NaN;
                resultData[yDim][2 * n + 1] = Double.NaN;
            }
            n++;
        }
        return resultData;
    }

    /**
     * For stack adjustments, need to find combination of all stack keys that produces
     *  the max positive and max negative Y dim values.  Note that these may/will occur
     *   in two different stacks under normal circumstances.
     */
    public NiceRange makeStackRangeForYDim(final double[][] data) {
        // Rows are grouped by Key equality in HashMaps, using hashCode and equals on the non-y
        // dimensions of the given table. Negative and non-negative y values are summed separately
        // per group. low and high start at 0, so the range always includes zero. Example: x=1 with
        // y 2, 3, -1 and x=2 with y 4 give positive sums 5 and 4 and a negative sum of -1, so the
        // range is (-1, 5). NaN y values are skipped.
        double low = 0;
        double high = 0;
        final Map sums = new HashMap();
        final Map negativeSums = new HashMap();
        for (int i = 0; i < data[0].length; i++) {
            Indexer.Key row = new Key(data, inputString, weights, i);
            Double pos = (Double) sums.get(row);
            Double neg = (Double) negativeSums.get(row);
            final double value = data[yDim][i];
            if (!Double.isNaN(value)) {
                if (value < 0) {
                    if (neg == null) {
                        negativeSums.put(row, new Double(value));
                        low = Math.min(low, value);
                    } else {
                        final double updated = neg.doubleValue() + value;
                        negativeSums.put(row, new Double(updated));
                        low = Math.min(low, updated);
                    }
                } else {
                    if (pos == null) {
                        sums.put(row, new Double(value));
                        high = Math.max(high, value);
                    } else {
                        final double updated = pos.doubleValue() + value;
                        sums.put(row, new Double(updated));
                        high = Math.max(high, updated);
                    }
                }
            }
        }
        return new NiceRange(low, high);
    }

    /**
     * Adds empty groups for category combinations that are absent from the data. It returns early
     * when the count is NaN, or when the existing groups already number at least the count.
     */
    public void augmentWithMissingCategoryCrossings(final Scale[] scales) {
        double combinationCount = combinationCount(scales);
        if (Double.isNaN(combinationCount)) {
            return;
        } else if (infoMap.keySet().size() >= combinationCount) {
            return;
        }
        Range[] ranges = new Range[scales.length];
        for (int i = 0; i < ranges.length; i++) {
            ranges[i] = scales[i].getDataRange();
        }
        // Each candidate is a one-row table built from the scales' data ranges. It is keyed at row
        // 0 with a weight of 1.0, and added only when no group has it yet and some group agrees
        // with it on every clustered dimension.
        Iterator combinationIterator = new CombinationIterator(data.length, coordCount, yDim, ranges);
        while (combinationIterator.hasNext())
        {
            final double[][] doubles = (double[][]) combinationIterator.next();
            // only add ones that are 'almost' present in infoMap
            Key key = new Key(doubles, inputString, new double[]{1.0}, 0);
            if (!infoMap.containsKey(key) && infoMapContainsSimilarRow(key, scales)) {
                infoMap.put(key, new Info());
            }
        }
    }

    private boolean infoMapContainsSimilarRow(Key key, Scale[] scales) {
        Iterator it = infoMap.keySet().iterator();
        while(it.hasNext())
        {
            Key tempKey = (Key) it.next();
            if(tempKey.almostMatches(key, scales))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Product over the non-y coordinate dimensions of one plus the scale's range width. Example:
     * widths 3 and 1 give 4 × 2 = 8. A NaN width makes the result NaN.
     */
    private double combinationCount(Scale[] scales) {
        double combinations = 1;
        for (int i = 0; i < coordCount; i++) {
            if (i != yDim) {
                combinations *= 1 + scales[i].getRange().getRange();
            }
        }
        return combinations;
    }

    /**
     * Views one row of a table. Ordering, equality and hashing all ignore yDim, so rows that
     * differ only in y fall into the same group. equals delegates to compareTo, and Double.compare
     * treats NaN as equal to NaN and puts -0.0 before 0.0; this matches the bit-level hash, so
     * TreeMap and HashMap group the same way.
     */
    private class Key implements Comparable {
        private final double[][] data;
        private final String[][] inputString;
        private final int row;
        public double[] weights;

        private Key(final double[][] data, final String[][] inputString, double[] weights, final int row) {
            this.data = data;
            this.inputString = inputString;
            this.weights = weights;
            this.row = row;
        }

        public int hashCode() {
            long result = 13;
            for (int i = 0; i < data.length; i++) {
                if (i != yDim) {
                    double v = data[i][row];
                    long longBits = Double.doubleToLongBits(v);
                    // Folds each 64-bit value into the running hash the way Double.hashCode does,
                    // then scales by 17.
                    result = 17 * result + (longBits ^ (longBits >>> 32));
                }
            }
            return (int) result;
        }

        public boolean equals(Object obj) {
            if (obj instanceof Key) {
                return compareTo(obj) == 0;
            } else {
                return false;
            }
        }

        public int compareTo(Object obj) {
            Key other = (Key) obj;
            for (int i = 0; i < data.length; i++) {
                if (i != yDim) {
                    int difference = Double.compare(data[i][row], other.data[i][other.row]);
                    if (difference != 0) {
                        return difference;
                    }
                }
            }
            return 0;
        }

        /**
         * Checks only the first coordCount dimensions, skipping yDim.
         */
        private boolean isValid() {
            for (int i = 0; i < coordCount; i++) {
                if (i != yDim) {
                    if (Double.isNaN(data[i][row])) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Only dimensions whose scale is clustered must match exactly; every other dimension is
         * ignored. scales must have an entry for each non-y dimension of the table.
         */
        private boolean almostMatches(Key other, Scale[] scales) {
            for (int i = 0; i < data.length; i++) {
                if (i != yDim) {
                    if (scales[i].isClustered()) {
                        int difference = Double.compare(data[i][row], other.data[i][other.row]);
                        if (difference != 0) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Rows are kept in the order added, which is ascending row index from makeInfoMap. casesCount
     * is a running total used to size the getCases array.
     */
    private class Info {
        private IntList rows = new IntList();
        private int casesCount = 0;

        private void addRow(int row) {
            rows.add(row);
            casesCount += cases.getCases(row).length;
        }

        private int[] getCases() {
            int[] result = new int[casesCount];
            int N = 0;
            for (int row : rows.asArray()) {
                for (int c : cases.getCases(row)) {
                    result[N++] = c;
                }
            }
            return result;
        }

        private double[] getData(final double[][] data, int dim) {
            if (data == null) {
                return null;
            }
            double[] result = new double[rows.size()];
            int[] rowsArray = rows.asArray();
            for (int i = 0; i < rowsArray.length; i++) {
                result[i] = data[dim][rowsArray[i]];
            }
            return result;
        }

        /**
         * Returns null when the table or its column for dim is absent; getComputedValues then
         * falls back to the numeric summary.
         */
        private String[] getString(final String[][] data, int dim) {
            if (data == null) {
                return null;
            }
            String[] result = new String[rows.size()];
            int[] rowsArray = rows.asArray();
            if(data[dim] != null)
            {
                for (int i = 0; i < rowsArray.length; i++) {
                result[i] = data[dim][rowsArray[i]];
                }
                return result;
            }
            return null;
        }

        private double[] getWeights(final double[] data) {
            if (data == null) {
                return null;
            }
            double[] result = new double[rows.size()];
            int[] rowsArray = rows.asArray();
            for (int i = 0; i < rowsArray.length; i++) {
                result[i] = data[rowsArray[i]];
            }
            return result;
        }

        /**
         * Returns the first case of the first row that has any case, or -1 when no row does, as in
         * an empty augmented group.
         */
        private int getRow() {
            for (int i = 0; i < rows.size(); i++) {
                final int[] rowCases = cases.getCases(rows.get(i));
                if (rowCases.length > 0) {
                    return rowCases[0];
                }
            }
            return -1;
        }
    }//class Info
}
