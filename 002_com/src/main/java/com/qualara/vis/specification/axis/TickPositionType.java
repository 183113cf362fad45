package com.qualara.vis.specification.axis;

import com.qualara.vis.specification.EnumeratedType;

/**
 * A list of the possible tick positions.
 */
public class TickPositionType extends EnumeratedType {

  /**
   * Marks are located on the inside of the axis frame.
   */
  public static final TickPositionType INSIDE = new TickPositionType ("inside");
    
  /**
   * Marks are located on the outside of the axis frame.
   */
  public static final TickPositionType OUTSIDE = new TickPositionType ("outside");
    
  /**
   * Marks are located half on the outside, half on the inside of the axis frame.
   */
  public static final TickPositionType CROSS = new TickPositionType ("cross");

  /**
   * Private constructor, because the class contains all possible instances.
   * @param type name of the type.
   */
  private TickPositionType(String type) {
    // Registers the name with EnumeratedType, which contains and get below use for lookup by name.
    super(type);
  }
  
  /**
   * Validate type names.
   * @param type name of the type to validate.
   * @return true if the type name is recognised, false otherwise.
   */
  public static boolean contains(String type) {
    // Checks a raw name, such as one read from XML, before it is converted with get.
    return EnumeratedType.contains(TickPositionType.class, type);
  }

  /**
   * Return a type of the correct class for a given type name.
   * @param type string to convert.
   * @return type associated with the give name.
   */
  public static TickPositionType get(String type) {
    // The lookup is limited to this class, so a known name such as "cross" gives the CROSS
    // constant.
    return EnumeratedType.get(type, TickPositionType.class);
  }
  
}
