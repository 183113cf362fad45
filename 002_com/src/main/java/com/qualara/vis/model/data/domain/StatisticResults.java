package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Computes a summary statistic for each of the domain categories.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
final class StatisticResults {

    /** Passed to SummaryStatistic.getInstance so that the statistic yields a single value. */
    private static final boolean FORCE_CONVERSION_TO_SINGLE_VALUE = true;

    /**
     * Statistic result map.  Each key is a distinct category, and the corresponding value is the statistic value
     * for the section of the data represented by that category.
     */
    private final Map<String, Double> results;

    /**
     * Computes the statistic results using the arguments supplied.
     * @param spec Summary statistic specification on which to match type of statistic to compute
     * @param categoricalCaseValues Category of each case
     * @param values (value, weight) pair of each case
     * @param domainCategories Categories to include in as groups - empty groups are included
     * @param included BitSet if element is <code>true</code> then the corresponding case value is included in
     * the calculation, otherwise it is excluded.
     * @throws VisualizationException with appropriate message and key if problem performing
     * statistic.
     */
    StatisticResults(SummaryStatisticSpecification spec, String[] categoricalCaseValues, double[][] values, Collection<String> domainCategories, boolean[] included) throws VisualizationException {
        this(SummaryStatistic.getInstance(spec, FORCE_CONVERSION_TO_SINGLE_VALUE),
                categoricalCaseValues, values, domainCategories, included);
    }

    /**
     * Computes the statistic results using the arguments supplied.
     * @param stat Statistic to apply to the data.
     * @param catValues categories.
     * @param values (value, weight) pair of each case
     * @param domainCategories Categories to include in as groups - empty groups are included
     * @param included BitSet if element is <code>true</code> then the corresponding case value is included in
     * the calculation, otherwise it is excluded.
     * @throws VisualizationException with appropriate message and key if problem performing
     * statistic.
     */
    private StatisticResults(SummaryStatistic stat, String[] catValues, double[][] values, Collection<String> domainCategories, boolean[] included) throws VisualizationException {
        assert stat.isInterval() == false;
        // verify the same number of rows
        assert catValues.length == values.length;
        assert catValues.length == included.length;

        Map<String, List<double[]>> accumulatedValues = accumulateValues(catValues, values, domainCategories, included);
        // The map is unmodifiable because ByStatisticComparator reads it for every comparison.
        results = Collections.unmodifiableMap(computeAllGroups(accumulatedValues, stat));
    }

    /**
     * Accessor for results.
     * @return Results as a map from category name to the statistic computed from the corresponding data.
     */
    Map<String, Double> getResults() {
        return results;
    }

    /**
     * Computes the statistic on the values in the map grouped by the key.  The result is a map having the
     * same keys, but with values replaced by a double, the result of the statistic computed from the values contributing
     * to each key from the original map.
     * @param groupValues map with keys referencing groups of statistic values
     * @param stat Statistic to compute on each group of values
     * @return Map with the same keys as the original whose values are the statistic of each group.
     * @throws VisualizationException if the statistic cannot be computed.
     */
    private static Map<String, Double> computeAllGroups(Map<String, List<double[]>> groupValues, SummaryStatistic stat) throws VisualizationException {

        // Every domain category is a key here, so an empty group is also passed to the statistic.
        // Its result then depends on how SummaryStatistic treats zero-length input.
        Map<String, Double> result = new HashMap<String, Double>(groupValues.size());

        for (String key : groupValues.keySet()) {

            double statValue = computeStatistic(groupValues.get(key), stat);
            result.put(key, statValue);
        }
        assert groupValues.keySet().equals(result.keySet());
        // Cannot assert equality of values since any NaN values would cause false to be returned, even if the contract is honored.
        return result;
    }

    /**
     * Iterates over the values in <code>valueList</code> (as tuples pairing (value, weight)) and computes
     * the statistic defined by stat.
     * @param valueList (value, weight) tuples on which to compute the statistic.
     * @param stat SummaryStatistic object defining the specific statistic to compute.
     * @return The result of the summary statistic computed on the values in <code>valueList</code>.
     * @throws VisualizationException
     */
    private static double computeStatistic(List<double[]> valueList, SummaryStatistic stat) throws VisualizationException {
        // Build the input data and weight arrays from values
        double[][] trValueList = transposeList(valueList);
        double[] values = trValueList[0];
        double[] weights = trValueList[1];
        // The index has one entry for each case the group holds.
        int[] index = new int[values.length];
        for (int i = 0; i < index.length; i++) {
            index[i] = i;
        }
        // Only the first value is read, which relies on the forced single-value conversion in the
        // constructor.
        double statValue = stat.compute(values, weights, null, index, weights).getValues()[0];

        return statValue;
    }


    /**
     * Accumulates data values grouped by case group value.
     * @param catValues Values of a single categorical variable one element per data point aligned with all other arrays of data values
     * @param values Values of the variable for which the summary is being computed, with one row per case and two columns, {value, weight}
     * @param domainCategories Categories to include in as groups - empty groups are included
     * @param included BitSet if element is <code>true</code> then the corresponding case value is included in
     * the calculation, otherwise it is excluded.
     * @return Map<String, List<double[]>> where the key is the categorical value, and the list contains double[2] {value, weight} pairs.
     */
    private static Map<String, List<double[]>>  accumulateValues(String[] catValues, double[][] values, Collection<String> domainCategories, boolean[] included) {
        // one category per case
        assert catValues.length == values.length;
        // these are the same cases, so they should have the same number of rows
        assert catValues.length == included.length;

        // Groups are keyed by the distinct domain categories. Duplicates in the collection would
        // make the keySet assertions fail.
        Map<String, List<double[]>> result = new HashMap<String, List<double[]>>(domainCategories.size());

        // Pre populate the result groups so that empty groups are included
        for (String cat : domainCategories) {
            // Pre-population lets the loop below assume every in-domain category already has a
            // list.
            result.put(cat, new LinkedList<double[]>());
        }

        // This holds only when domainCategories has no duplicates and equals a set of the same
        // elements.
        assert result.keySet().equals(domainCategories);

        for (int i = 0; i < catValues.length; i++) {
            if (included[i]) {
                String category = catValues[i];
                // This membership test runs on a Collection and may be linear for a list, giving
                // O(cases × categories).
                if (domainCategories.contains(category)) {
                    List<double[]> resultValues = result.get(category);
                    assert resultValues != null;
                    // Rows are shared with the caller's array, not copied.
                    double[] resultRow = values[i];
                    assert resultRow.length == 2;
                    resultValues.add(resultRow);
                }
            }
        }
        // redundant with prepopulation
        assert result.keySet().equals(domainCategories);
        return result;
    }


    /**
     * Converts the list of (value, weight) pairs into a double[2][_] of values and weights.
     */
    private static double[][] transposeList(List<double[]> list) {
        // The shape is fixed at 2 × n; an empty list gives two zero-length arrays.
        double[][] result = new double[2][list.size()];
        final Iterator<double[]> iter = list.iterator();
        for (int i = 0; iter.hasNext(); i++) {
            final double[] values = iter.next();
            result[0][i] = values[0];
            result[1][i] = values[1];
        }
        return result;
    }
}
