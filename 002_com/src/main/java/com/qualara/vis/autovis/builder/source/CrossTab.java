package com.qualara.vis.autovis.builder.source;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.autovis.scagnostics.Scagnostics;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The cross tabulation of a pair of variables: how many rows fall in each cell of the pair's
 * values, numeric values taken by their summary bin (0 to 99), with the probability that the two
 * variables are related. Pairs sort from the most probably related down.
 */
class CrossTab implements Comparable<CrossTab> {
    /**
     * Numeric bins are grouped by this many for the test of independence.
     */
    private static final int BINS_PER_GROUP = 10;
    /**
     * Probabilities above this are scored as this.
     */
    private static final double MAX_PROBABILITY = 0.9999;

    final VariableInfo a, b;
    private final Object valuesA, valuesB;
    private final int[] counts;
    private final double probability;

    private CrossTab(VariableInfo a, VariableInfo b, Object valuesA, Object valuesB, int[] counts, double probability) {
        this.a = a;
        this.b = b;
        this.valuesA = valuesA;
        this.valuesB = valuesB;
        this.counts = counts;
        this.probability = probability;
    }

    /**
     * Tabulates every pair of the variables, in their order. Pairs of numerics take their
     * probability from the scagnostics; the others from a chi-square test of independence.
     *
     * @param statistics the scagnostics of the numeric variables; null when there are fewer than two
     */
    static List make(VariableInfo[] infos, Source source, List<String> names, Scagnostics statistics)
            throws VisualizationException {
        // each variable's values as codes: numeric bins, or category numbers; -1 when missing
        final List<int[]> rows = new ArrayList<int[]>();
        // Category numbers for each variable, given from 0 in the order values first appear. Only
        // categorical variables fill their map.
        final List<Map<String, Integer>> codes = new ArrayList<Map<String, Integer>>();
        for (int i = 0; i < infos.length; i++) {
            codes.add(new HashMap<String, Integer>());
        }
        for (Iterator it = source.iterator(names); it.hasNext();) {
            final Row row = (Row) it.next();
            final int[] coded = new int[infos.length];
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].isNumeric()) {
                    coded[i] = infos[i].toIndex(infos[i].getDouble(row));
                } else {
                    final String s = row.getString(infos[i].getName());
                    Integer code = s == null ? null : codes.get(i).get(s);
                    if (s != null && code == null) {
                        // The next number is the map's size, so the numbers stay consecutive and
                        // can index an array of names.
                        code = new Integer(codes.get(i).size());
                        codes.get(i).put(s, code);
                    }
                    coded[i] = s == null ? -1 : code.intValue();
                }
            }
            rows.add(coded);
        }

        // One table for each unordered pair, i before j. Four variables give 6 tables.
        final List result = new LinkedList();
        for (int i = 0; i < infos.length; i++) {
            for (int j = i + 1; j < infos.length; j++) {
                result.add(make(infos[i], infos[j], i, j, rows, codes, statistics));
            }
        }
        return result;
    }

    private static CrossTab make(VariableInfo a, VariableInfo b, int i, int j, List<int[]> rows,
            List<Map<String, Integer>> codes, Scagnostics statistics) {
        final Map<Long, int[]> cells = new HashMap<Long, int[]>();
        for (int[] row : rows) {
            // Rows missing either value are left out of this pair only.
            if (row[i] < 0 || row[j] < 0) {
                continue;
            }
            // Packs code a into the high 32 bits and code b into the low ones. Codes are never
            // negative here, so b cannot spill into a's half.
            final Long key = new Long(((long) row[i] << 32) | row[j]);
            final int[] count = cells.get(key);
            if (count == null) {
                cells.put(key, new int[]{1});
            } else {
                count[0]++;
            }
        }

        final int n = cells.size();
        final int[] codeA = new int[n], codeB = new int[n], counts = new int[n];
        int k = 0;
        for (Map.Entry<Long, int[]> cell : cells.entrySet()) {
            // The casts undo the packing: the shift gives back a, and the truncation gives back b.
            codeA[k] = (int) (cell.getKey().longValue() >> 32);
            codeB[k] = (int) cell.getKey().longValue();
            counts[k++] = cell.getValue()[0];
        }

        final double probability;
        if (a.isNumeric() && b.isNumeric()) {
            // Without scagnostics, a pair of numerics scores 0.
            probability = statistics == null ? 0 : statistics.getProbability(a.getName(), b.getName());
        } else {
            // Cells keep their full bins for display; only the test uses the coarser groups.
            probability = testIndependence(group(a, codeA), group(b, codeB), counts);
        }
        return new CrossTab(a, b, values(a, codeA, codes.get(i)), values(b, codeB, codes.get(j)), counts, probability);
    }

    /**
     * Codes for the test: numeric bins in groups, categories as they are.
     */
    private static int[] group(VariableInfo info, int[] code) {
        if (info.isCategorical()) {
            return code;
        }
        final int[] grouped = new int[code.length];
        for (int i = 0; i < code.length; i++) {
            // Bins 0 to 99 fall into groups 0 to 9; for example bin 57 is in group 5.
            grouped[i] = code[i] / BINS_PER_GROUP;
        }
        return grouped;
    }

    /**
     * The column of values for the codes: the bin numbers of a numeric, the names of categories.
     */
    private static Object values(VariableInfo info, int[] code, Map<String, Integer> categories) {
        if (info.isNumeric()) {
            final double[] values = new double[code.length];
            for (int i = 0; i < code.length; i++) {
                values[i] = code[i];
            }
            return values;
        }
        // Category numbers run from 0 to size - 1, so every slot is filled.
        final String[] names = new String[categories.size()];
        for (Map.Entry<String, Integer> e : categories.entrySet()) {
            names[e.getValue().intValue()] = e.getKey();
        }
        final String[] values = new String[code.length];
        for (int i = 0; i < code.length; i++) {
            values[i] = names[code[i]];
        }
        return values;
    }

    /**
     * One minus the p-value of Pearson's chi-square test that the two codings are independent.
     */
    private static double testIndependence(int[] codeA, int[] codeB, int[] counts) {
        final Map<Integer, double[]> rowTotals = new HashMap<Integer, double[]>();
        final Map<Integer, double[]> columnTotals = new HashMap<Integer, double[]>();
        final Map<Long, double[]> observed = new HashMap<Long, double[]>();
        double total = 0;
        for (int i = 0; i < counts.length; i++) {
            add(rowTotals, new Integer(codeA[i]), counts[i]);
            add(columnTotals, new Integer(codeB[i]), counts[i]);
            add(observed, new Long(((long) codeA[i] << 32) | codeB[i]), counts[i]);
            total += counts[i];
        }
        final int df = (rowTotals.size() - 1) * (columnTotals.size() - 1);
        // With only one value on either side, nothing can vary together, and the pair scores 0.
        if (df == 0) {
            return 0;
        }
        double chiSquare = 0;
        for (Map.Entry<Integer, double[]> r : rowTotals.entrySet()) {
            for (Map.Entry<Integer, double[]> c : columnTotals.entrySet()) {
                // Every row and column total here is positive, so expected is never zero.
                final double expected = r.getValue()[0] * c.getValue()[0] / total;
                final double[] o = observed.get(new Long(((long) r.getKey().intValue() << 32) | c.getKey().intValue()));
                // A cell with no rows counts as observed 0.
                final double d = (o == null ? 0 : o[0]) - expected;
                chiSquare += d * d / expected;
            }
        }
        return chiSquareCdf(chiSquare, df);
    }

    private static <K> void add(Map<K, double[]> totals, K key, int count) {
        final double[] sum = totals.get(key);
        if (sum == null) {
            totals.put(key, new double[]{count});
        } else {
            sum[0] += count;
        }
    }

    /**
     * Probability that a chi-square variable with df degrees of freedom is below x, by the
     * Wilson-Hilferty approximation.
     */
    private static double chiSquareCdf(double x, int df) {
        // v = 2 / (9 df). When x equals df the argument is sqrt(v); for df = 4 that is about
        // 0.236, giving about 0.59.
        final double v = 2.0 / (9 * df);
        return normalCdf((Math.cbrt(x / df) - 1 + v) / Math.sqrt(v));
    }

    /**
     * Standard normal distribution function (Abramowitz and Stegun 26.2.17).
     */
    private static double normalCdf(double z) {
        // The approximation works on |z| to get the upper tail; the sign of z then picks which
        // side is returned.
        final double t = 1 / (1 + 0.2316419 * Math.abs(z));
        final double tail = Math.exp(-z * z / 2) / Math.sqrt(2 * Math.PI)
                * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return z > 0 ? 1 - tail : tail;
    }

    double getProbability() {
        return probability;
    }

    /**
     * The log odds of the probability, which spreads the probabilities near one apart.
     */
    double getScore() {
        // The cap keeps the score finite at the top: 0.9999 gives about 9.21, and 0.5 gives 0.
        final double p = Math.min(probability, MAX_PROBABILITY);
        return Math.log(p / (1 - p));
    }

    /**
     * Adds the table to the specification as data with the two variables and the count.
     *
     * @return the variables for a, b and the count
     */
    SourceVariableSpecification[] addVariables(VisualizationSpecification spec) {
        final EmbeddedSourceSpecification embedded = new EmbeddedSourceSpecification(
                new String[]{"a", "b", "count"},
                new Object[]{valuesA, valuesB, counts});
        spec.addData(embedded);
        // Categorical variables stay categorical, while numeric ones are given as bin numbers. The
        // count is never categorical.
        return new SourceVariableSpecification[]{
                new SourceVariableSpecification("a", embedded, a.isCategorical()),
                new SourceVariableSpecification("b", embedded, b.isCategorical()),
                new SourceVariableSpecification("count", embedded, false)};
    }

    public int compareTo(CrossTab other) {
        // Arguments are swapped so that higher probabilities come first. Ties go by the first
        // variable, then the second.
        final int c = Double.compare(other.probability, probability);
        if (c != 0) {
            return c;
        }
        final int ca = a.compareTo(other.a);
        return ca != 0 ? ca : b.compareTo(other.b);
    }
}
