/*
 * Enumerates units of duration with their length in seconds. Every constant registers its name
 * with EnumeratedType as the class initialises, and contains looks names up in that registry.
 */
package com.qualara.vis.specification;

/**
 * Enumerates the units of durations and their length in seconds.
 */
public class DurationUnitType extends EnumeratedType
{
  public static final DurationUnitType SECOND = new DurationUnitType("second", 1);
  public static final DurationUnitType MINUTE = new DurationUnitType("minute", 60);
  public static final DurationUnitType HOUR = new DurationUnitType("hour", 60 * 60);
  public static final DurationUnitType DAY = new DurationUnitType("day", 60 * 60 * 24);
  /**
   * HOUR is already set here because static fields initialise in the order they are written;
   * moving this line above HOUR would dereference null. 3600 × 24 × 7 = 604800.
   */
  public static final DurationUnitType WEEK = new DurationUnitType("week", HOUR.numberOfSeconds * 24 * 7);
  /**
   * A month is a fixed 30 days, 2592000 seconds, and a year a fixed 365 days, 31536000 seconds,
   * which still fits an int.
   */
  public static final DurationUnitType MONTH = new DurationUnitType("month", DAY.numberOfSeconds * 30);
  public static final DurationUnitType YEAR = new DurationUnitType("year", DAY.numberOfSeconds * 365);

  private final int numberOfSeconds;


  private DurationUnitType(String name, int numberOfSeconds)
  {
    super(name);
    this.numberOfSeconds = numberOfSeconds;
  }

  public int getNumberOfSeconds()
  {
    return numberOfSeconds;
  }

  public static boolean contains(String name) {
    return EnumeratedType.contains(DurationUnitType.class, name);
  }
}
