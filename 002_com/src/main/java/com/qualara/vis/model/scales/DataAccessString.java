package com.qualara.vis.model.scales;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.VisFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The DataAccess object for string axes. The defining characteristic of
 * these objects is that a set of String values are identified, and mapped
 * to integer values. This object handles converting those values to doubles
 * when necessary, and it deals with certain special formatting considerations.
 *
 */
class DataAccessString extends ScaleDataAccess
{
  /**
   * A HashMap mapping Strings to Integers. The string categories are
   * stored in order, with the first category getting value 1, the
   * second going to 2, etc.
   */
  private final HashMap categoriesMap;

  /** Array of the categories. */
  private final String[] values;

  /**
   * Create a string data access object.
   * @param values The string values.
   * @param thisFormat The format.
   */
  public DataAccessString(Collection values, VisFormat thisFormat)
  {
    super(makeRange(values.size()), makeRange(values.size()), thisFormat);
    this.values = (String[]) values.toArray(new String[values.size()]);
    categoriesMap = new LinkedHashMap();
    for (int i = 0; i < this.values.length; i++)
    {
      // Numbering starts at 1 so that a category maps onto its tick position, with 0 left for the
      // leading unlabelled tick.
      categoriesMap.put(this.values[i], new Integer(i + 1));
    }
  }

  public String toString()
  {
    return "categorical non-date";
  }


  boolean isCategorical()
  {
    return true;
  }

  /**
   * Convert a String representation of a String to a double. Look up
   * the String in the hashtable of string values. Return its integer
   * value as a double.
   *
   * @param value The String representation.
   */
  double stringToDouble(String value)
  {
    Integer integer = (Integer) categoriesMap.get(value);
    return integer == null ? Double.NaN : integer.doubleValue();
  }

  Range makeNiceRange(NiceRange testRange, NiceRange.MappingMethod minMethod, NiceRange.MappingMethod maxMethod)
  {
    double min = testRange.getMin();
    double max = testRange.getMax();
    // Half a unit is added at a nice end so that the first and last categories sit inside the axis
    // rather than on its edge.
    if (minMethod == NiceRange.NICE)
      min -= .5;
    if (maxMethod == NiceRange.NICE)
      max += .5;
    return new Range(min, max);
  }

  /**
   * Merge another data access object.
   *
   * @param dataAccess The other string data access object.
   * @return The new merged access object.
   * @throws VisualizationException
   */
  ScaleDataAccess merge(ScaleDataAccess dataAccess) throws VisualizationException
  {
    if (!(dataAccess instanceof DataAccessString))
      throw new ScaleMergeException();
    DataAccessString thatAccess = (DataAccessString) dataAccess;

    // The order is kept and duplicates are removed, so categories from this side keep their
    // numbers and new ones follow.
    LinkedHashSet mergedValues = new LinkedHashSet();
    for (int i = 0; i < values.length; i++)
      mergedValues.add(values[i]);
    for (int i = 0; i < thatAccess.values.length; i++)
      mergedValues.add(thatAccess.values[i]);
    VisFormat newFormat = VisFormat.merge(this.format, dataAccess.format);
    return new DataAccessString(mergedValues, newFormat);
  }

  /**
   * Make a range for this dataaccess object. Essentially the code
   * wish to make sure that the nice range starts at 1 and goes to the
   * number of categories, so that the nice range is equal to the data
   * range, so that no "stretching is performed".
   *
   * @param dataCount The number of categories.
   * @return The proper range.
   */
  private static Range makeRange(int dataCount)
  {
    // With no categories the range is empty instead of 1..0.
    if (dataCount == 0)
      return Range.EMPTY;
    else
      return new Range(1, dataCount);
  }

  /**
   * Make one tick per category, plus an unlabelled tick at each end.
   */
  List modifyTicks(List superTicks, VisFormat superFormat, ScaleCanonical superScale)
  {
    // The list holds one tick per category plus two unlabelled end ticks at units 0 and count+1.
    List ticks = new ArrayList(this.values.length + 2);

    // The super format wins when it is given; otherwise this object's own format is used.
    VisFormat myFormat = (superFormat == null) ? format : superFormat;
    int currentUnit = 0;

    // First tick
    ticks.add(new Tick("", superScale.toCanonicalCoordinates(currentUnit), null, currentUnit++));

    // One tick per category
    for (int i = 0; i < values.length; i++)
    {
      String label = values[i];
      int tickLocation = currentUnit;
      int position = currentUnit++;
      ticks.add(
        new Tick(
        label, superScale.toCanonicalCoordinates(position),
        myFormat.format(label), tickLocation));
    }

    // Last tick
    ticks.add(new Tick("", superScale.toCanonicalCoordinates(currentUnit), null, currentUnit++));

    return ticks;
  }

  String getCanonicalLabel(double value)
  {
    // Subtracting half before truncating maps values in the band 0.5 to 1.5 onto index 0.
    int intValue = (int) (value - .5);
    // Values below 0.5 or past the last band give null.
    if ((intValue < 0) || (intValue >= values.length))
      return null; // out of range
    return values[intValue];
  }
}
