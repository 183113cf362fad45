/*
 * Closed set of length units, each built with its unit symbol as its name. The private constructor
 * means no other units can be created. contains and get look a unit up by that symbol through
 * EnumeratedType, scoped to this class.
 */
package com.qualara.vis.specification;

public class UnitType extends EnumeratedType
{
  public static final UnitType PERCENT = new UnitType("%");
  public static final UnitType PX = new UnitType("px");
  public static final UnitType CM = new UnitType("cm");
  public static final UnitType MM = new UnitType("mm");
  public static final UnitType IN = new UnitType("in");
  public static final UnitType PT = new UnitType("pt");
  public static final UnitType PC = new UnitType("pc");
  
  private UnitType(String name)
  {
    super(name);
  }
  
  public static boolean contains(String name)
  {
    return EnumeratedType.contains(UnitType.class, name);
  }
  
  public static UnitType get(String name)
  {
    return EnumeratedType.get(name, UnitType.class);
  }

}
