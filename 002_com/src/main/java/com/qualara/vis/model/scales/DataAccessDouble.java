package com.qualara.vis.model.scales;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.VisFormat;

/**
 * The DataAccess object for double axes. The double type is used to represent
 * any numeric type which is not binned or a date.
 * 
 */
class DataAccessDouble extends ScaleDataAccess
{
  /**
   * Create a double data access object.
   * 
   * @param niceRange The nice range.
   * @param dataRange The data range.
   * @param format The format.
   */
  DataAccessDouble(Range niceRange, Range dataRange, VisFormat format)
  {
    super(niceRange, dataRange, format);
  }

  public String toString()
  {
    return "numeric non-date";
  }

  /**
   * Check if this object is for any empty range.
   * 
   * @return True if so.
   */
  private boolean isEmpty()
  {
    // Compares by identity with Range.EMPTY, so ranges that are empty but not this object do not
    // count.
    return this.baseRange == Range.EMPTY && this.dataRange == Range.EMPTY;
  }

  boolean isCategorical()
  {
    return false;
  }

  /**
   * Convert a String representation of a double to the actual double. If the
   * String does not represent a double, return Double.NaN.
   * 
   * @param value The String representation.
   * @return The double or NaN.
   */
  double stringToDouble(String value)
  {
    if (value == null)
      return Double.NaN;

    try
    {
      // Parsing does not depend on the locale, so localized numbers fall to the NaN branch and are
      // logged.
      return Double.parseDouble(value);
    } catch (NumberFormatException e)
    {
      Log.warning("DoubleDataAccess", "stringToDouble", "Could not convert '" + value + "' to a double");
      return Double.NaN;
    }
  }

  Range makeNiceRange(NiceRange testRange, NiceRange.MappingMethod minMethod, NiceRange.MappingMethod maxMethod)
  {
    return testRange.expand(minMethod, maxMethod);
  }

  /**
   * Merge another data access object.
   * 
   * @param dataAccess The other double data access object.
   * @return The new merged access object.
   * @throws VisualizationException
   */
  ScaleDataAccess merge(ScaleDataAccess dataAccess) throws VisualizationException
  {
    if (!(dataAccess instanceof DataAccessDouble))
      throw new ScaleMergeException();

    DataAccessDouble thatDataAccess = (DataAccessDouble) dataAccess;

    // An empty side is dropped outright, so its format takes no part in the merge.
    if (thatDataAccess.isEmpty())
      return this;
    if (this.isEmpty())
      return thatDataAccess;

    Range newBaseDataRange = this.baseRange.union(thatDataAccess.baseRange);
    Range newDataRange;
    if (this.dataRange==null)
      newDataRange = dataAccess.dataRange;
    else if (dataAccess.dataRange == null)
      newDataRange = this.dataRange;
    else
      newDataRange = this.dataRange.union(thatDataAccess.dataRange);
    VisFormat newFormat = VisFormat.merge(this.format, dataAccess.format);
    return new DataAccessDouble(newBaseDataRange, newDataRange, newFormat);
  }
}
