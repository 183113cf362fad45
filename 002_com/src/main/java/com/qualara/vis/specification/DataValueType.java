/*
 * Names the five kinds of DataValue. Each constant registers its name, for example "dayDuration"
 * and not DAYS, with EnumeratedType while the class initialises, and contains looks names up in
 * that registry.
 */
package com.qualara.vis.specification;

public class DataValueType extends EnumeratedType
{
  public static final DataValueType STRING = new DataValueType("string");
  public static final DataValueType DATE = new DataValueType("date");
  public static final DataValueType DOUBLE = new DataValueType("double");
  public static final DataValueType DAYS = new DataValueType("dayDuration");
  public static final DataValueType SECONDS = new DataValueType("secondDuration");


  private DataValueType(String name)
  {
    super(name);
  }

  public static boolean contains(String name)
  {
    return EnumeratedType.contains(DataValueType.class, name);
  }
}
