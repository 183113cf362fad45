package com.qualara.vis.model.data.domain;

import com.qualara.vis.engine.builder.DataPool;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.util.DoubleComparator;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The <code>Domain</code> class is an abstraction for variable
 * attributes which all <code>Datum</code> instances have in
 * common. Typically, contains information about ranges of values,
 * categories, and formatting.
 */
public abstract class Domain {

  /**
   * Returns a domain as specified by the given
   * <code>DomainSpecification</code>.
   */
  public static Domain makeUserDomain(DomainSpecification domain, FormatBuilder formatBuilder, DataPool dataPool) throws VisualizationException {
    return new UserDomain(domain, formatBuilder, dataPool);
  }

  /**
   * Returns a domain as requested by a dataset. The domain contains
   * the max and min values for a variable as well as the variable's
   * format.
   */
  public static Domain makeDataDomain(String domainId, boolean isCategorical, boolean isDateTime, Format format, String variableId, Column column) throws VisualizationException {
    return new DataDomain(domainId, isCategorical, isDateTime, format, variableId, column);
  }

  /**
   * Returns a categorical, calculated <code>Domain</code> instance
   * containing the specified information.
   */
  public static Domain makeCategoricalDomain(String id, List categories, Format format) throws VisualizationException {
    return new CalculatedDomain(id, true, format, categories);
  }

  /**
   * Returns a continuous, calculated <code>Domain</code> instance
   * containing the specified information.
   */
  public static Domain makeContinuousDomain(String id, Range bounds, Format format) {
      // This passes true as the categorical flag even though it builds a continuous domain from
      // bounds.
      return new CalculatedDomain(id, true, format, bounds);
  }

  /**
   * <code>true</code> if the values in the domain are categorical.
   */
  private final boolean isCategorical;

  /**
   * The result of {@link #isDate()}; <code>true</code> if the
   * associated variable is date or time.
   */
  private boolean isDate;

  /**
   * The <code>Domain</code>'s unique identifier.
   */
  private final String id;

  /**
   * A collection of essential information about the categories in the
   * <code>Domain</code>. May be <code>null</code> if <code>Domain</code>
   * is continuous.
   */
  protected CategorySorter sorter;

  /**
   * The "combined" format of all of the columns in the domain, as
   * merged by {@link #updateFormat}.
   */
  private Format format;

  /**
   * The value range of the domain; empty until data is added.
   */
  private Range interval = Range.EMPTY;

  /**
   * Only read and written through isExact and setExact; it defaults to false.
   */
  private boolean exact =  false;

  /**
   * Creates a <code>Domain</code> instance.
   *
   * @param id the identifier of the domain
   * @param isCategorical true if the values in the domain are categorical
   * @param isDate true if the values in the domain are date or time
   */
  Domain(String id, boolean isCategorical, boolean isDate) {
    this.isCategorical = isCategorical;
    this.id            = id;
    this.isDate        = isDate;

    // Only categorical domains get a sorter; continuous domains keep it null, which getCategories
    // reports as null.
    if (isCategorical())
      sorter = CategorySorter.ascending();
  }

  /**
   * Returns the <code>List</code> of the domain's categories, sorted
   * according to the sorter's order, or <code>null</code> if the
   * domain is continuous.
   */
  public List getCategories() {
    return (sorter == null ? null : sorter.getCategories());
  }

  /**
   * Returns a <code>Comparator</code> containing the sort order for the
   * <code>Domain</code>'s categories.
   */
  public Comparator getComparator() {
    // Categorical domains order by the sorter's category order; all others compare values as
    // ascending doubles.
    if (isCategorical())
      return sorter.makeComparator();

    return DoubleComparator.ASCENDING;
  }

  public Format getFormatSpecification() {
    return format;
  }

  /**
   * Returns the <code>Domain</code>'s unique identifier.
   */
  public final String getId() {
    return id;
  }

  /**
   * Returns the value range of the domain.
   */
  public Range getRange() {
    return interval;
  }

  /**
   * Returns true if the values in the domain are categorical.
   */
  public final boolean isCategorical() {
    return isCategorical;
  }

  /**
   * Returns true if the values in the domain are date/time.
   */
  public final boolean isDate() {
    return isDate;
  }

  public boolean isExact() {
    return exact;
  }

  public void setExact(boolean exact) {
    this.exact = exact;
  }

  /**
   * Adds categorical data to the domain.
   */
  private void addCategoricalColumn(Column column, boolean dataOnly) {
    sorter.addCategories(column.getLabels(), dataOnly, format);
    // Removals run after additions, so a category both listed and removed by the same column ends
    // up removed.
    sorter.removeCategories(column.getRemovedCategories(), dataOnly);
  }

  /**
   * Adds data to the domain.
   */
  final void addColumn(Column column, String variableId, boolean isDataSet) throws VisualizationException {
    if (column != null) {
      // The format is merged first so that an incompatible column throws before its categories or
      // interval are added, and so the categorical path sees the merged format.
      updateFormat(variableId, column);

      // The data-set flag is passed on as dataOnly, telling the sorter whether the categories come
      // from data or from a user specification.
      if (isCategorical())
        addCategoricalColumn(column, isDataSet);

      else
        addContinuousColumn(column);
    }
  }

  /**
   * Includes data from a continuous column in the domain.
   */
  private void addContinuousColumn(Column column) {

    // This block converts the interval of a date domain to the format of the column
    if (format != null && format.getDateTimeType() != null)
      setDateFormat(column.getFormat());

    // The column interval is read as a two-element array, low bound at index 0 and high bound at
    // index 1, and is merged into the running interval so the domain only ever widens as columns
    // are added.
    double[] columnInterval = column.getInterval();
    interval = Range.combineRanges(interval, new Range(columnInterval[0], columnInterval[1]),false);
  }

  /**
   * Returns the interval describing the <code>Domain</code>'s value range.
   */
  final Range getInterval() {
    return interval;
  }

  /**
   * Sets the range for the <code>Domain</code>.
   */
  final void setInterval(Range interval) {
    this.interval = interval;
  }

  /**
   * Returns the <code>CategorySorter</code> containing the
   * <code>Domain</code>'s categories, or <code>null</code> if this
   * <code>Domain</code> is a continuous domain.
   */
  final CategorySorter getSorter() {
    return sorter;
  }

  /**
   * Converts this domain's interval to the specified date format and
   * makes that format the domain's format.
   */
  void setDateFormat(Format newFormat) {

    double min = interval.getMin();
    double max = interval.getMax();

    // An empty or half-open interval holds NaN bounds; each bound is converted only when present,
    // so NaN passes through unchanged.
    if (!Double.isNaN(min)) {
      Date minDate = format.doubleToDate(min);
      min         = newFormat.dateToDouble(minDate);
    }

    if (!Double.isNaN(max)) {
      Date maxDate = format.doubleToDate(max);
      max         = newFormat.dateToDouble(maxDate);
    }

    // The format is replaced only after both bounds were converted, since the conversion reads the
    // old format through doubleToDate.
    format = newFormat;
    interval = new Range(min, max);
  }

  /**
   * Sets the format specification of the data in the domain.
   */
  final void setFormatSpecification(Format format) {
    this.format = format;
  }

  /**
   * Updates the <code>Format</code> instance containing the combined
   * formats of the data currently in the <code>Domain</code> by merging it
   * with a new <code>Column</code>'s format information.
   */
  private void updateFormat(String variableId, Column column) throws IncompatibleDomainException {
    boolean columnCategorical = column.isCategorical();
    Format columnFormat   = column.getFormat();

    // A column whose categorical flag differs from the domain's is rejected before any format or
    // data is merged, so a failed add leaves the domain unchanged.
    if (columnCategorical != isCategorical)
      throw new IncompatibleDomainException(id, variableId, isCategorical, columnCategorical);

    // Merging is cumulative: each added column folds its format into the result of all earlier
    // ones, starting from a possibly null format.
    format = Format.merge(this.format, columnFormat);
  }
}
