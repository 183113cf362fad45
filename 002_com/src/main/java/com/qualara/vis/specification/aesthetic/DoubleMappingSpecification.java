package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;

/**
 * An aesthetic mapping specification for data values
 * resolving to an aesthetic that must be a value between
 * 0 and 1.
 *
 */
public class DoubleMappingSpecification extends AestheticMappingSpecification
{
  /**
   * Constructs a DoubleMappingSpecification object.
   */
  public DoubleMappingSpecification()
  {
    super();
  }

  /**
   * Constructs a DoubleMappingSpecification object.
   *
   * @param category a DataValue object defining the category resolving to a
   *                 Double aesthetic.
   * @param value a Double object defining a mapping for a specific category
   *              to a given double aesthetic.
   */
  public DoubleMappingSpecification(DataValue category, Double value)
  {
    setFrom(category);
    // The range is checked only in this constructor. Neither the default constructor with
    // setToAesthetic nor setToAesthetic alone enforces the 0 to 1 bound.
    AestheticSpecification.testZeroToOneRange(value, "DoubleMappingSpecification", "value");
    setToAesthetic(value);
  }

  /**
   * Specifies the double number for the To attribute.
   *
   * @param value the double number that maps to an input
   *              From value via a Map element
   */
  public void setToAesthetic( Double value )
  {
    setAttribute("to", value);
  }

  /**
   * Gets the double number for the To attribute.
   */
  public Double getToAesthetic()
  {
    // This returns whatever getAttributeAsDouble gives when "to" is unset.
    return getAttributeAsDouble("to");
  }
}
