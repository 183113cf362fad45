/*
 * Turns a statistic sort specification into a DomainSorter that reorders the categories of a
 * string domain by a summary statistic computed for each category. The static factory reads two
 * columns into per-case arrays: the categorical source column, and the statistic column with its
 * optional weights. sort then passes these arrays and the domain's distinct categories to
 * StatisticSortComparatorBuilder. It rebuilds the domain in the order that comes back. Date-typed
 * domains and sorting of a plain list throw UnsupportedOperationException.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.DataNotCategoricalException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public final class StatisticComparator<T> implements DomainSorter<T> {

    /**
     * One {value, weight} row per case, aligned by index with sourceValues and sortFlag.
     */
    private final double[][] statValues;
    /**
     * Per-case inclusion flags; the factory sets every entry true, so every case counts toward its
     * category's statistic.
     */
    private final boolean[] sortFlag;
    private final SummaryType summaryType;
    /**
     * Per-case tie-break labels taken from the statistic column for MODE and MEDIAN, otherwise
     * null, in which case tied categories fall back to comparing their own names.
     */
    private final String[] labels;
    private final String[] sourceValues;

    /**
     * Private, so instances come only from getDomainSorter; the summary type is normalized again
     * here, so PERCENT and FRACTION reach the comparator as SUM.
     */
    private StatisticComparator(String[] labels, String[] sourceValues, final SummaryType summaryType, double[][] statValues, boolean[] sortFlag) {
        this.labels=labels;
        this.sourceValues=sourceValues;
        this.statValues=statValues;
        this.sortFlag=sortFlag;
        // Percent and Fraction are treated as SUM
        this.summaryType = (summaryType == SummaryType.PERCENT || summaryType == SummaryType.FRACTION? SummaryType.SUM : summaryType);
    }

    public CategoricalDomain<T> sort(CategoricalDomain<T> domain) throws VisualizationException {

        // A null domain is returned unchanged.
        if (domain == null) {
            return domain;
        }

        // Only domains without a date-time type are sorted, and they are cast to
        // StringCategoricalDomain, so any other subtype fails the cast.
        if (domain.getDateTimeType() == null) {
            final StringCategoricalDomain d = (StringCategoricalDomain)domain;
            // Copying into a set collapses duplicate categories; the builder orders these distinct
            // categories by statistic value, then by label on ties.
            final FixedListComparator<String> cc = getSortComparator(new HashSet<String>(d.getCategories()));
            final List<String> ordered = cc.getOrderedCategories();
            // The rebuilt domain keeps this object as its sorter.
            return (CategoricalDomain<T>)new StringCategoricalDomain(ordered, (DomainSorter<String>)this);
        }
        throw new UnsupportedOperationException("Sorting of dataValues not done yet");
    }

    public void sort(List<? extends T> categories) {
        throw new UnsupportedOperationException("Not done yet");
    }

    private FixedListComparator<String> getSortComparator(Set<String> categories) throws VisualizationException {

        // A new specification is built from the normalized type on each sort call.
        SummaryStatisticSpecification spec = new SummaryStatisticSpecification(summaryType);
        return StatisticSortComparatorBuilder.buildComparator(labels,  sourceValues, statValues, categories,  sortFlag, spec);
    }

    public static DomainSorter getDomainSorter(StatisticSortSpecification spec, VariableProvider varProvider)
            throws VisualizationException {

        // A null specification yields no sorter rather than an error.
        if (spec == null) return null;

        SummaryType summaryType = spec.getMethod();
        // Percent and Fraction are treated as SUM
        if (summaryType == SummaryType.PERCENT || summaryType == SummaryType.FRACTION) {
            summaryType = SummaryType.SUM;
        }

        String[] sourceValues = getColumnValues(varProvider, spec.getSourceVariable());
        boolean[] sortFlag = new boolean[sourceValues.length];
        Arrays.fill(sortFlag, true);

        final Column statCol = getStatColumn(varProvider, spec);
        // Sized by the source column, so the statistic column, and its weight column if present,
        // must hold at least as many values, or indexing past their end throws.
        double[][] statValues = getStatValues(sourceValues.length, statCol);

        final String[] labels;
        // For mode and median category sort, we sort by the description of the median/mode rather than the contents
        if (summaryType == SummaryType.MODE || summaryType == SummaryType.MEDIAN) {
            labels = statCol.getValuesAsStrings();
        } else {
            labels = null;
        }

        return new StatisticComparator(labels, sourceValues, summaryType, statValues, sortFlag);
    }

    private static String[] getColumnValues(VariableProvider varProvider, VariableSpecification varSpec)
            throws VisualizationException {

        final Column col = varProvider.getVariable(varSpec).getColumn();

        // A non-categorical source variable is rejected, with the error naming the statistic sort
        // and the variable id.
        if (!col.isCategorical()) {
            throw new DataNotCategoricalException("statisticSort", varSpec.getId());
        }
        return col.getValuesAsStrings();
    }

    private static Column getStatColumn(VariableProvider varProvider, StatisticSortSpecification spec) throws VisualizationException {
        return varProvider.getVariable(spec.getStatisticVariable()).getColumn();
    }

    private static double[][] getStatValues(int length, Column stat) {

        // Each row is {value, weight}; for example, statistic values 4 and 7 with no weight column
        // give {{4,1},{7,1}}.
        double[][] values = new double[length][2];

        if (stat == null) {
            // Without a statistic variable every case gets the value 1 with weight 1
            double[] v = new double[] {1,1};
            // Arrays.fill stores the same two-element array in every row, so all rows share one
            // instance.
            Arrays.fill(values, v);
        } else {
            // We may have to supply a weight variable
            final Column weight = stat.getWeight();
            final double[] statValues = stat.getValues();

            for (int i = 0; i < values.length; i++) {
                values[i][0] = statValues[i];
                if (weight == null) {
                    values[i][1] = 1;
                } else {
                    values[i][1] = weight.getValues()[i];
                }
            }
        }
        return values;
    }
}
