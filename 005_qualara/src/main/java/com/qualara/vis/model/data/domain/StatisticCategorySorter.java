/*
 * Orders categories by a summary statistic. Categories first collect in an unordered HashSet. Once
 * all are added, resolveStatistic replaces them with a LinkedHashSet ordered by a statistic of a
 * second variable, computed per category. sort checks the summary settings, then builds parallel
 * per-row arrays: source category values, inclusion flags from an optional union filter, and
 * statistic value/weight pairs. It then hands them to a median sorter, a mode sorter or a
 * comparator builder. For median and mode, date handling comes from a format set on an equivalent
 * union under a set-cell-properties node.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.engine.builder.DataPool;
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

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Gathers categories then sorts them based on some statistic.
 * The category sort has to process the data after it has gathered categories based on
 * category's statistic value on its statistic data column, in order to do this the
 * categories will reside in the category list without regard to their actual
 * sort order upon being added, then once all expected categories are added, the
 * category sort will then project the categories statistics onto their actual sort
 * order
 */
final class StatisticCategorySorter extends CategorySorter {

  public StatisticCategorySorter(StatisticSortSpecification spec) {
    // The HashSet keeps no order; order only matters once resolveStatistic has run.
    super(spec, new HashSet<String>());
  }

  /**
   * Must run after all categories are added; until then getCategories reflects hash order, not the
   * sort.
   */
  public final void resolveStatistic(DataPool dp) throws VisualizationException{
    //The categories are all there, however not sorted, we will now sort them in this, then leave it
    setRawCategories(sort(getRawCategories(), dp));
  }
  
  @Override
  final StatisticSortSpecification getSortSpecification(){
    return (StatisticSortSpecification)super.getSortSpecification();
  }

  private Set<String> sort(Set<String> categories, DataPool dp) throws VisualizationException{
    final StatisticSortSpecification spec = getSortSpecification();
    final SummaryStatisticSpecification method = new SummaryStatisticSpecification(spec.getMethod());

    // Only an explicit false is rejected; an unset value is accepted.
    if(Boolean.FALSE.equals(method.getConvertIntervalToSingleValue())) {
      throw new BadParameterException("convertIntervalToSingleValue", "false", "statisticSort");
    }

    final SummaryBaseType summaryBase = method.getBase();
    // A null base is accepted along with GLOBAL; any other base throws.
    if(summaryBase != null && !summaryBase.equals(SummaryBaseType.GLOBAL)) {
      throw new BadParameterException("base", summaryBase.toString(), "statisticSort");
    }

    if(method.getMethod() == SummaryType.PERCENT || method.getMethod() == SummaryType.FRACTION) {
      method.setMethod(SummaryType.SUM); // percent and fraction sort in the same order as the sum
    }

    final UnionSpecification union = spec.getUnionChild();
    // The source values, sort flags and statistic rows are all sized by the source column, so
    // index i refers to the same data row in each.
    final String[] sourceValues = getSourceValues(dp);
    final boolean[] sourceSortFlag = makeSortFlag(union, sourceValues.length, dp);
    final Column statCardinal = getStatColumn(dp);
    // Each row holds {statistic value, weight}.
    final double[][] rawStats = getStatValues(sourceValues, statCardinal);

    assert sourceValues.length == rawStats.length;

    final DateTimeType domainFormat = getDateType(union);
    // String values are only fetched for MODE and MEDIAN; every other method passes null to the
    // comparator builder.
    final String[] statisticValues = (method.getMethod() == SummaryType.MODE || method.getMethod() == SummaryType.MEDIAN)
        ? statCardinal.getValuesAsStrings() // Mode and median only exist for the display value
        : null;
    // The dedicated median and mode sorters are used only when a union filter is present. Without
    // one, MEDIAN and MODE also go through the comparator builder, with the string values.
    if(union != null && method.getMethod() == SummaryType.MEDIAN) {
      return new LinkedHashSet<>(
        new ColumnMedianSorter().getSortedCategories(statisticValues,
            domainFormat,
            sourceValues,
            categories,
            sourceSortFlag));
    } else if(union != null && method.getMethod() == SummaryType.MODE) {
      // try strings as dates only if no base format was found for the union
      boolean tryAsDate = domainFormat == null ? isTryAsDate(union) : false;
      // A parse failure while reading values as dates is reported as DataNotDateException.
      try {
        return new LinkedHashSet<>(
          new ColumnModeSorter().getSortedCategories(statisticValues,
              domainFormat,
              sourceValues,
              categories,
              sourceSortFlag,
              tryAsDate));
      } catch (ParseException ex) {
        throw new DataNotDateException("table column sort", "", ex);
      }
    } else {
      final StatisticSortComparatorBuilder svcb = StatisticSortComparatorBuilder
          .buildComparator(statisticValues, sourceValues, rawStats, categories, sourceSortFlag, method);
      return new LinkedHashSet<>(svcb.getOrderedCategories());
    }
  }

  private String[] getSourceValues(DataPool dp) throws VisualizationException{
    final StatisticSortSpecification spec = getSortSpecification();
    return getColumnValues(dp, spec.getSourceVariable());
  }

  private Column getStatColumn(DataPool dp) throws VisualizationException {
    final StatisticSortSpecification spec = getSortSpecification();
    return dp.getVariable(spec.getStatisticVariable()).getColumn();
  }

  private static boolean[] makeSortFlag(UnionSpecification us, int count, DataPool dp) throws VisualizationException {
    // Without a union every row is included. With one, FilterEvaluator computes a flag for each of
    // the count rows.
    if(us == null){
      final boolean[] inclustionFlags = new boolean[count];
      Arrays.fill(inclustionFlags, true);
      return inclustionFlags;
    }
    assert us.getParent() instanceof StatisticSortSpecification;
    return new FilterEvaluator(count, dp).evalUnion(us);
  }

  private static DateTimeType getDateType(UnionSpecification union) {
    if(union == null) {
      return null;
    }
    // Searches the whole specification tree from its top. If this is the only union, no date type
    // is derived.
    final UnionSpecification[] unions = union.getTop().findDescendantsOfType(UnionSpecification.class);
    if(unions.length == 1) {
      return null; // TODO process with union not being child
    }
    // The first equivalent union under set-cell-properties whose set-format has a base format
    // decides the date type.
    for(UnionSpecification u : unions) {
      // TODO - what if the domain existed from another cell?
      if(u.getParent() instanceof SetCellPropertiesSpecification && union.equivalent(u)) {
        final SetCellPropertiesSpecification setCellProps = (SetCellPropertiesSpecification)u.getParent();
        for(final CellPropertySpecification cellProperty : setCellProps.getCellProperties()) {
          if(cellProperty instanceof SetFormatSpecification) {
            final SetFormatSpecification setFormat = (SetFormatSpecification)cellProperty;
            final FormatSpecification format = setFormat.getFormatChild();
            if(format != null && format.getBaseFormat() != null) {
              return format.getBaseFormat();
            }
          }
        }
      }
    }
    return null;
  }

  private static boolean isTryAsDate(UnionSpecification union) {
    if(union == null) {
      return false;
    }
    // Same search as getDateType, but it returns the format's try-strings-as-numbers flag,
    // defaulting to false.
    final UnionSpecification[] unions = union.getTop().findDescendantsOfType(UnionSpecification.class);
    if(unions.length == 1) {
      return false; // TODO process with union not being child
    }
    for(UnionSpecification u : unions) {
      if(u.getParent() instanceof SetCellPropertiesSpecification && union.equivalent(u)) {
        final SetCellPropertiesSpecification setCellProps = (SetCellPropertiesSpecification)u.getParent();
        for(final CellPropertySpecification cellProperty : setCellProps.getCellProperties()) {
          if(cellProperty instanceof SetFormatSpecification) {
            final SetFormatSpecification setFormat = (SetFormatSpecification)cellProperty;
            final FormatSpecification format = setFormat.getFormatChild();
            if(format != null && format.isTryStringsAsNumbers() != null) {
              return format.isTryStringsAsNumbers();
            }
          }
        }
      }
    }
    return false;
  }

  private static String[] getColumnValues(DataPool dp, VariableSpecification vs) throws VisualizationException {
    final Variable svVar = dp.getVariable(vs);
    // Multiple-response variables and non-categorical source columns are both rejected.
    if(svVar.getMultipleResponseInfo() != null) {
      throw new IllegalArgumentException("Cannot process a multiple response variable: " + vs.getId());
    } else {
      final Column column = svVar.getColumn();
      if(column.isCategorical()) {
        return column.getValuesAsStrings();
      } else {
        throw new DataNotCategoricalException("statisticSort", vs.getId());
      }
    }
  }

  private static double[][] getStatValues(String[] sourceValues, Column statSpec){
    final double[][] result = new double[sourceValues.length][2];
    // Without a statistic column every row counts as value 1.0 with weight 1.0.
    if(statSpec == null) {
      Arrays.fill(result, new double[] {1.0, 1.0});
    } else {
      final Column weight = statSpec.getWeight();
      final double[] stat = statSpec.getValues();
      for(int i = 0; i < result.length; i++) {
        // Assumes the statistic column, and any weight column, has at least as many rows as the
        // source column.
        result[i][0] = stat[i];
        if(weight == null){
          result[i][1] = 1.0;
        }else{
          result[i][1] = weight.getValues()[i];
        }
      }
    }
    return result;
  }

}
