package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.Length;

/**
 * An aesthetic mapping specification for data values resolving to a
 * Dash aesthetic.
 *
 */
public class DashMappingSpecification extends AestheticMappingSpecification
{
  /**
   * Constructs a DashMappingSpecification object.
   */
  public DashMappingSpecification()
  {
    super();
  }

  /**
   * Constructs a DashMappingSpecification object.
   *
   * @param category a DataValue object defining the category resolving to a
   *                 Dash aesthetic.
   * @param lengths an array of Length objects defining a mapping for a specific category
   *                to a given dash aesthetic.
   */
  public DashMappingSpecification(DataValue category, Length[] lengths)
  {
    setFrom(category);
    setToAesthetic(lengths);
  }

  /**
   * Constructs a DashMappingSpecification object.
   *
   * @param category a DataValue object defining the category resolving to a
   *                 Dash aesthetic.
   * @param type the type of dash as defined in the enumeration DashType.
   */
  public DashMappingSpecification(DataValue category, DashType type)
  {
    // SOLID has a null dash array, so this passes null lengths on to setToAesthetic.
    this(category, type.getDashArray());
  }

  /**
   * Specifies the lengths that define the To attribute by the DashMappingSpecification.
   *
   * @param lengths an array of Length objects defining a mapping for a specific category
   *                to a given dash aesthetic.
   */
  public void setToAesthetic(Length[] lengths)
  {
    // The lengths are stored as one joined string. getToAesthetic parses it back into a new array.
    setAttribute("to", Length.getLengthsAsString(lengths));
  }


  /**
   * Gets the lengths for the To attribute of the defined by the DashMappingSpecification.
   *
   * @return lengths an array of Length objects defining a mapping for a specific category
   *                 to a given dash aesthetic.
   */
  public Length[] getToAesthetic()
  {
    return Length.makeLengthArray(getAttributeAsString("to"));
  }
}
