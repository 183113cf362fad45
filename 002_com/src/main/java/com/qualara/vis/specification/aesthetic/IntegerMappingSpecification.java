package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;

/**
 * An aesthetic mapping specification for data values
 * resolving to an aesthetic based on integer.
 *
 */
public class IntegerMappingSpecification extends AestheticMappingSpecification
{
  /**
   * Constructs a IntegerMappingSpecification object.
   */
  public IntegerMappingSpecification()
  {
    super();
  }

  /**
   * Constructs a IntegerMappingSpecification object.
   *
   * @param category a DataValue object defining the category resolving to an
   *                 Integer aesthetic.
   * @param value a Integer object defining a mapping for a specific category
   *              to a given integer aesthetic.
   */
  public IntegerMappingSpecification(DataValue category, Integer value)
  {
    // Unlike DoubleMappingSpecification, this applies no range check to the value.
    setFrom(category);
    setToAesthetic(value);
  }

  /**
   * Specifies the integer number for the To attribute.
   *
   * @param value the integer to set the To attribute.
   */
  public void setToAesthetic(Integer value)
  {
    setAttribute("to", value);
  }

  /**
   * Gets the integer number for the To attribute.
   *
   * @return Integer the integer number for the To attribute.
   */
  public Integer getToAesthetic()
  {
    // This returns whatever getAttributeAsInt gives when "to" is unset.
    return getAttributeAsInt("to");
  }
}
