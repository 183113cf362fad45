package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A comparator which is statistic backed.
 */
class StatisticSortComparator implements Comparator {
    /**
     * Each category key maps first to a List of double[] pairs and, after computeStatisticResults,
     * to a Double. compare is valid only after that conversion.
     */
    private final Map map = new HashMap(16);

    /**
     * NaN sorts before every number, and two NaNs count as equal. Looking up a key that is not in
     * the map throws NullPointerException.
     */
    public int compare(Object o1, Object o2) {
        Double v1 = (Double) map.get(o1);
        Double v2 = (Double) map.get(o2);
        if (v1.isNaN() && v2.isNaN()) return 0;
        if (v1.isNaN()) return -1;
        if (v2.isNaN()) return 1;
        return v1.compareTo(v2);
    }

    /**
     * Go through all of the keys and replace each list of statistic values with a single resolved statistic value.
     *
     * @param summarySpec the statistic specification
     */
    public List computeStatisticResults(SummaryStatisticSpecification summarySpec) throws VisualizationException {
        // This sets a flag on the caller's spec object, so the caller sees the change.
        summarySpec.setConvertIntervalToSingleValue(Boolean.TRUE);
        SummaryStatistic statistic = SummaryStatistic.getInstance(summarySpec); // Get the statistic instance from the specification

        // Only categories that received at least one value appear here, so each list is non-empty
        // and values[0] has at least one element.
        List categoriesToOrder = new LinkedList(map.keySet()); // Use the keys from the values as the categories

        for (Iterator iterator = categoriesToOrder.iterator(); iterator.hasNext();) { // Through all the categories
            String s = (String) iterator.next();
            List list = (List) map.get(s); // See if we have any statistic values for this category
            double[][] values = transposeList(list);
            int[] caseArray = new int[values[0].length]; // allocate an int array to mimic the cases
            for (int i = 0; i < caseArray.length; i++)
                caseArray[i] = i; // Populate the case array
            // Column 0 of each pair is passed as the values and column 1 as the weights. The same
            // column is passed again as the last argument.
            SummaryStatisticResult result = statistic.compute(values[0], values[1], -1, caseArray, values[1]);
            double finalValue = result.getValues()[0]; // compute the statistic
            // Replacing a value for an existing key is not a structural change, so iterating over
            // the separate key copy stays valid.
            map.put(s, new Double(finalValue)); // replace the list with the computed value
        }
        return categoriesToOrder;
    }

    /**
     * Add the source values and the domain values to this comparator. This comparator will first group together all domain values with the same
     * source value and then combine all of those into one value which is then used to organize the domain values.
     *
     * @param sourceValues source values
     * @param statValues   domain values
     */
    public void accumulateValues(String[] sourceValues, double[][] statValues, Set categories) {
        for (int i = 0; i < sourceValues.length; i++) {
            if (categories.contains(sourceValues[i])) {
                List list = (List) map.get(sourceValues[i]); // See if we have any statistic values for this category
                if (list == null) {
                    list = new LinkedList();
                    map.put(sourceValues[i], list);
                }
                list.add(statValues[i]);
            }
        }
    }

    /**
     * Transpose the list of double[] arrays into a single array which can be used for
     * statistical computations.
     *
     * @param list a list of double[] arrays
     * @return the list as the array
     */
    private static double[][] transposeList(List list) {
        // Row 0 holds each entry's first element and row 1 its second. For example, the pairs
        // (1,2) and (3,4) become rows {1,3} and {2,4}.
        double[][] values = new double[2][list.size()];
        int i = 0;
        for (Iterator it2 = list.iterator(); it2.hasNext(); i++) {
            double[] entry = (double[]) it2.next();
            values[0][i] = entry[0];
            values[1][i] = entry[1];
        }
        return values;
    }
}
