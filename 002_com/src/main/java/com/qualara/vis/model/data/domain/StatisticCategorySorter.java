/*
 * Orders the raw categories by a summary statistic computed per category from two variables. A
 * categorical source variable gives each row's category, and a statistic variable gives the row
 * values and optional weights. The constructor starts with an unordered set. resolveStatistic must
 * then be called with a VariableProvider to replace the raw categories with a set in statistic
 * order. The sort checks the statistic spec, flags the rows an optional union filter keeps, and
 * uses a median sorter, a mode sorter or the general comparator builder.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.DataNotCategoricalException;
import com.qualara.vis.exception.DataNotDateException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.util.Copyright;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A sorter that sorts on statistic values.  If the statistic method is a calculated measure
 * (percent, fraction), then it will be converted to a sum which should result in the same rank
 * order.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class StatisticCategorySorter extends CategorySorter {

    /**
     * init's VisualizationException is rethrown unchecked, so this constructor declares no checked
     * exception.
     */
    public StatisticCategorySorter( final StatisticSortSpecification sortSpec )
    {
        super( sortSpec );
        try
        {
        init();
        }
        catch (VisualizationException ex)
        {
            throw new RuntimeException("Never should happen", ex);
        }
    }

    Set<String> doBuildCategorySet() throws VisualizationException {
        // The set starts unordered; order comes only from resolveStatistic.
        return new HashSet<String>();
    }

    /**
     * Sorts the raw categories by the statistic values.
     *
     * @throws VisualizationException
     */
    public final void resolveStatistic( final VariableProvider varProvider )
    throws VisualizationException
    {
        // Replaces the raw categories with the set ordered by the statistic; until this runs they
        // carry no ranking.
        setRawCategories( sort( getRawCategories(), varProvider ) );
    }

    @Override
    final StatisticSortSpecification getSortSpecification()
    {
        return (StatisticSortSpecification)super.getSortSpecification();
    }

    private Set<String> sort(Set<String> rawCategories, VariableProvider varProvider)
    throws VisualizationException
    {
        StatisticSortSpecification sortSpec = getSortSpecification();
        SummaryStatisticSpecification method = new SummaryStatisticSpecification(sortSpec.getMethod());
        // An explicit false is rejected, while null passes; likewise base may only be null or
        // GLOBAL.
        if( Boolean.FALSE.equals( method.getConvertIntervalToSingleValue() ) )
            throw new BadParameterException("convertIntervalToSingleValue", "false", "statisticSort");
        SummaryBaseType base = method.getBase();
        if( base != null && !base.equals(SummaryBaseType.GLOBAL) )
            throw new BadParameterException( "base", base.toString(), "statisticSort");

        //convert percent or fraction methods by treating them as a sum which should result in the
        // same sort order.
        if (method.getMethod()==SummaryType.PERCENT || method.getMethod()==SummaryType.FRACTION)
        {
            method.setMethod( SummaryType.SUM );
        }

        UnionSpecification unionSpec = sortSpec.getUnionChild();
        // sourceValues holds one category string per row, and its length sets the row count for
        // the flag and statistic arrays, which later steps index in step with it.
        String[] sourceValues = getSourceValues(varProvider);
        // against which source categories should we sort?
        boolean[] sortFlag = makeSortFlag( unionSpec, sourceValues.length, varProvider );
        Column statCol = getStatColumn(varProvider);
        // statValues[i] is {value, weight} for row i.
        double[][] statValues = getStatValues( sourceValues, statCol );
        assert sourceValues.length == statValues.length;

        // we may need to coerce the categories to date times if there is a format being applied
        // in a SetCellProperties that is operating on the same underlying categories that we
        // are being asked to sort.
        DateTimeType dateType = getDateType(unionSpec);

        // Only MODE and MEDIAN receive the statistic column's string values; for every other
        // method format stays null.
        String[] format = null;
        if( method.getMethod() == SummaryType.MODE || method.getMethod()==SummaryType.MEDIAN )
            format = statCol.getValuesAsStrings();

        List<String> sortedCategories = null;
        // The median and mode sorters are used only when a union is present; without one, MEDIAN
        // and MODE also go through the comparator builder.
        if( unionSpec != null && method.getMethod() == SummaryType.MEDIAN )
        {
            final ColumnMedianSorter mSort = new ColumnMedianSorter();
            sortedCategories = mSort.getSortedCategories(
                    format, dateType, sourceValues, rawCategories, sortFlag );
        }
        else if( unionSpec != null && method.getMethod() == SummaryType.MODE )
        {
            final ColumnModeSorter mSort = new ColumnModeSorter();

            // tryAsDate is looked up only when no date format was found, so a dateType that was
            // found takes precedence.
            boolean tryAsDate = false;
            if( dateType == null )
            {
                tryAsDate = isTryAsDate(unionSpec);
            }

            try
            {
                sortedCategories = mSort.getSortedCategories(
                        format, dateType, sourceValues, rawCategories, sortFlag, tryAsDate );
            }
            catch (ParseException ex)
            {
                // A parse failure while reading categories as dates is reported as
                // DataNotDateException.
                throw new DataNotDateException( "table column sort", "", ex );
            }
        }
        else
        {
            FixedListComparator<String> comp = StatisticSortComparatorBuilder.buildComparator(
                    format, sourceValues, statValues, rawCategories, sortFlag, method );

            sortedCategories = comp.getOrderedCategories();
        }
        // LinkedHashSet keeps the sorted order; a duplicate keeps its first position.
        return new LinkedHashSet<String>(sortedCategories);
    }

    private String[] getSourceValues(final VariableProvider varProvider)
    throws VisualizationException
    {
        return getColumnValues( varProvider, getSortSpecification().getSourceVariable() );
    }

    private Column getStatColumn( final VariableProvider varProvider )
    throws VisualizationException
    {
        final VariableSpecification statVarId = getSortSpecification().getStatisticVariable();
        return varProvider.getVariable( statVarId ).getColumn();
    }

    private static boolean[] makeSortFlag(UnionSpecification union,
            int nVals, VariableProvider varProvider)
            throws VisualizationException
    {
        // With no union every row counts; for example, nVals 3 gives {true, true, true}.
        if (union==null)
        {
            boolean[] sortFlag = new boolean[nVals];
            Arrays.fill(sortFlag, true);
            return sortFlag;
        }
        // Otherwise FilterEvaluator evaluates the union over nVals rows; the assert requires the
        // union to sit directly under the statistic sort spec.
        assert union.getParent() instanceof StatisticSortSpecification;
        FilterEvaluator eval = new FilterEvaluator(nVals, varProvider);
        return eval.evalUnion(union);
    }

    private static DateTimeType getDateType(UnionSpecification unionSpec)
    {
        if (unionSpec==null)
            return null;

        // Collects every union in the whole specification tree from its top; if this one is alone,
        // no SetCellProperties can apply to it.
        UnionSpecification[] allUnions = unionSpec.getTop().findDescendantsOfType(UnionSpecification.class);
        if (allUnions.length==1)
            return null; //the union being sorted is the outer most union
        //search for a SetCellProperties that will be applied to the union's facet's cells
        // if one exists, and has a date format, then coerce the dates to that format when sorting
        for (UnionSpecification union: allUnions)
        {
            // Only a union that is a child of a SetCellProperties and is equivalent to the sorted
            // union counts. The first SetFormat with a base format wins, in search order and then
            // property order.
            if (union.getParent() instanceof SetCellPropertiesSpecification && unionSpec.equivalent(union))
            {
                SetCellPropertiesSpecification setProps = (SetCellPropertiesSpecification)union.getParent();
                for (CellPropertySpecification cellProp: setProps.getCellProperties())
                {
                    if (cellProp instanceof SetFormatSpecification)
                    {
                        SetFormatSpecification setFormat = (SetFormatSpecification)cellProp;
                        FormatSpecification format = setFormat.getFormatChild();
                        if (format!=null && format.getBaseFormat()!=null)
                            return format.getBaseFormat();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Follows the same search as getDateType but returns the first non-null isTryStringsAsNumbers
     * setting found; false when there is none or when the union is alone.
     */
    private static boolean isTryAsDate(UnionSpecification unionSpec)
    {
        if (unionSpec==null)
        {
            return false;
        }
        UnionSpecification[] allUnions = unionSpec.getTop().findDescendantsOfType(
            UnionSpecification.class);
        if (allUnions.length==1)
        {
            return false;
        }
        //search for a SetCellProperties that will be applied to the union's facet's cells
        // if one exists and its format sets tryStringsAsNumbers, use that setting
        for (UnionSpecification union: allUnions)
        {
            if (union.getParent() instanceof SetCellPropertiesSpecification &&
                unionSpec.equivalent(union))
            {
                SetCellPropertiesSpecification setProps =
                    (SetCellPropertiesSpecification)union.getParent();
                for (CellPropertySpecification cellProp: setProps.getCellProperties())
                {
                    if (cellProp instanceof SetFormatSpecification)
                    {
                        SetFormatSpecification setFormat = (SetFormatSpecification)cellProp;
                        FormatSpecification format = setFormat.getFormatChild();
                        if (format!=null && format.isTryStringsAsNumbers() != null)
                        {
                            return format.isTryStringsAsNumbers();
                        }
                    }
                }
            }
        }

        return false;
    }

    private static String[] getColumnValues( final VariableProvider varProvider,
                                             final VariableSpecification varId )
    throws VisualizationException
    {
        Variable v = varProvider.getVariable(varId);
        // Multiple-response variables are refused with an unchecked IllegalArgumentException
        // rather than a VisualizationException.
        if (v.getMultipleResponseInfo()!=null)
        {
            throw new IllegalArgumentException(
                "Cannot process a multiple response variable: " + varId.getId());
        }
        Column col = v.getColumn();
        // The source must be categorical, since its string values become the category names.
        if( !col.isCategorical() )
            throw new DataNotCategoricalException( "statisticSort", varId.getId() );
        return col.getValuesAsStrings();
    }

    private static double[][] getStatValues( final String[] sourceValues, Column statCol )
    {
        double[][] statValues = new double[sourceValues.length][2];
        if (statCol==null)
        {
            // With no statistic column every row gets value 1 and weight 1, so every row counts
            // equally. Arrays.fill stores this one array in every row, so all rows share it.
            Arrays.fill(statValues, new double[]{1,1});
        }
        else
        {
            // Without a weight column every weight is 1; otherwise row i takes the i-th weight
            // value, and w.getValues() is called on each pass.
            Column w = statCol.getWeight();
            double[] v = statCol.getValues();
            for (int i=0;i<statValues.length;i++)
            {
                statValues[i][0] = v[i];
                if (w==null)
                    statValues[i][1] = 1;
                else
                    statValues[i][1] = w.getValues()[i];
            }
        }
        return statValues;
    }
}
