/*
 * Tracks how one axis relates to its source data, gathering column by column either a set of
 * category labels (through a sorter that each subclass supplies) or a continuous numeric interval,
 * together with a merged Format. The static factories choose among user-specified, column-backed
 * and calculated subclasses. addColumn is the entry point: it checks that the column is
 * categorical exactly when the domain is, merges the formats, then sends the column to either the
 * categorical or the continuous path. getComparator follows the same split. Date domains hold
 * their interval in the numeric encoding of the current format, so changing that format re-encodes
 * both bounds.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.engine.builder.DataPool;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.util.DoubleComparator;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Comparator;
import java.util.List;

/**
 * Holds and handles all of an axis components relationship to their source data
 * @param <T> the raw datatype for the domain
 */
public abstract class DataDomain<T> {

  private final String id;

  private final boolean isCategorical;
  private final boolean isDate;

  private Format format;
  /**
   * Starts as Range.EMPTY and grows as each continuous column's bounds are combined into it;
   * setInterval and setDateFormat replace it outright.
   */
  private Range interval = Range.EMPTY;
  /**
   * Only stored and exposed here; no code in this class reads it.
   */
  private boolean exact = false;

  public static DataDomain<?> makeUserDomain(DomainSpecification spec, FormatBuilder fb, DataPool pool) throws VisualizationException{
    return new UserDataDomain<>(spec, fb, pool);
  }

  public static DataDomain<?> makeDataDomain(String id, boolean isCategorical, boolean isDate, Format format, String dataDomainId, Column source) throws IncompatibleDomainException {
    return new ColumnDataDomain<>(id, isCategorical, isDate, format, dataDomainId, source);
  }

  public static DataDomain<String> makeCategoricalDomain(String id, List<String> categories, Format format) {
    return new CalculatedDataDomain<>(id, true, format, categories);
  }

  public static DataDomain<Double> makeContinuousDomain(String id, Range interval, Format format) {
    return new CalculatedDataDomain<>(id, true, format, interval);
  }

  public final List<String> getCategories(){
    // Returns null when the subclass supplies no sorter, instead of failing.
    CategorySorter sorter = getSorter();
    return sorter == null ? null : sorter.getCategories();
  }

  public final Comparator<T> getComparator(){
    // The casts are unchecked. Categorical domains use the sorter's comparator, so getSorter must
    // be non-null here. All other domains compare as doubles, so T must then be a numeric type.
    return isCategorical()
        ? (Comparator<T>)getSorter().makeComparator()
        : (Comparator<T>)DoubleComparator.ASCENDING;
  }

  public final Format getFormat() {
    return format;
  }

  public final String getId() {
    return id;
  }

  public final Range getRange() {
    return interval;
  }

  public final boolean isCategorical() {
    return isCategorical;
  }

  public final boolean isDate(){
    return isDate;
  }

  public final boolean isExact(){
    return exact;
  }

  public final void setExact(boolean exact){
    this.exact = exact;
  }

  /**
   * format stays null until setFormatSpecification or the first addColumn merges one in.
   */
  DataDomain(String id, boolean isCategorical, boolean isDate) {
    this.isCategorical = isCategorical;
    this.id = id;
    this.isDate = isDate;
  }

  private void addCategoricalColumn(Column values) {
    CategorySorter sorter = getSorter();
    // Labels are added with the domain's current (already merged) format, and the column's removed
    // categories are dropped afterwards.
    sorter.addCategories(values.getLabels(), format);
    sorter.removeCategories(values.getRemovedCategories());
  }

  final void addColumn(Column values, String sourceId) throws IncompatibleDomainException {
    // A null column is ignored without error.
    if(values == null)
      return;
    Log.finest("Adding column data to domain");

    // Runs before any data is added, so a categorical/continuous mismatch throws before the domain
    // changes.
    updateFormat(sourceId, values);

    if (isCategorical()) {
      Log.finest("... categorical");
      addCategoricalColumn(values);
    } else {
      Log.finest("... continuous");
      addContinuousColumn(values);
    }
    Log.finest("Done");
  }

  private void addContinuousColumn(Column values) {
    // Date domains take over the column's date format
    if (format != null && format.getDateTimeType() != null) {
      setDateFormat(values.getFormat());
    }
    // Element 0 is read as the column's minimum and element 1 as its maximum.
    double[] bounds = values.getInterval();
    this.interval = Range.combineRanges(interval, new Range(bounds[0], bounds[1]), false);
  }

  final Range getInterval(){
    return this.interval;
  }

  final void setInterval(Range interval){
    this.interval = interval;
  }

  abstract CategorySorter getSorter();

  final void setDateFormat(Format dateFormat){
    // Each bound is decoded to a date with the old format and re-encoded with the new one. NaN
    // bounds, such as those of an untouched interval, are left as NaN, so the old format is only
    // needed when a bound is set.
    double min = interval.getMin();
    double max = interval.getMax();

    if(!Double.isNaN(min)){
      min = dateFormat.dateToDouble(this.format.doubleToDate(min));
    }

    if(!Double.isNaN(max)){
      max = dateFormat.dateToDouble(this.format.doubleToDate(max));
    }

    this.format = dateFormat;
    this.interval = new Range(min, max);
  }

  final void setFormatSpecification(Format format) {
    this.format = format;
  }

  /**
   * @param dataColumn non-null column
   * @throws IncompatibleDomainException if this axis expects data of a different type
   */
  private void updateFormat(String domainId, Column dataColumn) throws IncompatibleDomainException {
    final boolean isCategoricalData = dataColumn.isCategorical();
    final Format dataFormat = dataColumn.getFormat();

    // For example, adding a categorical column to a continuous domain throws, naming both this
    // domain's id and the source id.
    if(isCategoricalData != isCategorical)
      throw new IncompatibleDomainException(this.id, domainId, isCategorical, isCategoricalData);

    format = Format.merge(format, dataFormat);
  }

}
