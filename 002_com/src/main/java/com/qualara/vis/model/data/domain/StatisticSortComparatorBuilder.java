package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.DoubleComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility methods to create a comparator based on a statistic.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
final class StatisticSortComparatorBuilder {

    private StatisticSortComparatorBuilder() { }

    /**
     * Compares two categories based on the supplied statistic.  {@link #compare(String, String)} yields
     * a negative result if the statistic associated with <code>category1</code> is less than that associated with
     * <code>category2</code>, and a positive result if it is greater than.  If the two categories both have the same
     * statistic value, then the labels of the categories are compared.
     */
    private final static class ByStatisticComparator implements Comparator<String> {

        private final StatisticResults statistics;
        private final Labels labels;

        private static final Comparator<Double> doubleComparator = DoubleComparator.ASCENDING;

        /**
         * Creates a comparator ordering categories by their statistic results.
         * @param statistics Statistic results of the category data.
         * @param labels Labels used to break ties.
         */
        public ByStatisticComparator(StatisticResults statistics, Labels labels) {
            this.statistics = statistics;
            this.labels = labels;
        }

        /**
         * Compares two categories using value yielded by a statistic, or any
         * label value associated with it.
         */
        public int compare(String category1, String category2) {
            final Map<String, Double> statResults = statistics.getResults();
            // A missing first key throws even with assertions off; a missing second key is checked
            // only by assertion.
            if (! statResults.containsKey(category1)) {
                throw new IllegalArgumentException();
            }
            assert statResults.containsKey(category1) : "Key \"" + category1 + "\" does not have a statistic result";
            assert statResults.containsKey(category2) : "Key \"" + category2 + " does not have a statistic result";

            Double value1 = statResults.get(category1);
            Double value2 = statResults.get(category2);

            int result = doubleComparator.compare(value1, value2);

            if (result == 0) {
                // There is a tie, try the label
                result = labels.getLabel(category1).compareTo(labels.getLabel(category2));
            }
            return result;
        }
    }

    /**
     * Every domain category is sorted, including empty ones, because StatisticResults
     * pre-populates them.
     */
    static FixedListComparator<String> buildComparator(String[] labels, String[] caseCategories, double[][] values, Collection<String> domainCategories, boolean[] included, SummaryStatisticSpecification spec) throws VisualizationException {
        StatisticResults stats = new StatisticResults(spec, caseCategories, values, domainCategories, included);
        final Labels groupLabels = new Labels(labels, caseCategories, included);
        Comparator<String> comparator = new ByStatisticComparator(stats, groupLabels);
        List<String> sortedCategories = new ArrayList<String>(domainCategories);
        Collections.sort(sortedCategories, comparator);
        sortedCategories = Collections.unmodifiableList(sortedCategories);
        // The sorted list is made unmodifiable so the fixed order cannot change after it is built.
        return new FixedListComparator<String>(sortedCategories, false);
    }


    /**
     * Maps each category to the label of its included cases. All included cases of one category
     * must share the same label.
     */
    private static final class Labels {
        /**
         * Map from a category to a label used to facilitate sorting in the case that the statistic does not yield
         * a distinct ordering.
         */
        private final Map<String, String> labelMap;

        Labels(String[] values, String[] categories, boolean[] included) {
            if (values == null) {
                // No labels
                labelMap = Collections.emptyMap();
            } else {
                assert values.length == categories.length;
                assert values.length == included.length;

                labelMap = new HashMap<String, String>(values.length);
                for (int i = 0, n = included.length; i < n; i++) {
                    if (included[i]) {
                        String category = categories[i];
                        assert category != null : "Category " + i + " is null";
                        String currentLabel = labelMap.get(category);
                        if (currentLabel == null) {
                            String newLabel = values[i];
                            // A null first label leaves the category unmapped, so a later case can
                            // still set it.
                            if ( newLabel != null) {
                                labelMap.put(category, newLabel);
                            }
                        } else {
                            String label = values[i];
                            assert label != null;
                            if (!currentLabel.equals(label)) {
                                // Conflicting labels within one category make the tie-break
                                // ambiguous, so construction fails.
                                throw new IllegalArgumentException("Inconsistent label \"" + label + "\" at case " + i + ", expected \"" + currentLabel + "\"");
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns the category itself when it has no label, so the result is never null.
         */
        String getLabel(String category) {
            String result = labelMap.get(category);
            if (result == null) {
                result = category;
            }
            assert result != null;
            return result;
        }
    }
}
