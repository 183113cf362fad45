/*
 * Closed enumeration of which parts of a mark the color aesthetic affects: both, main, secondary,
 * stroke or fill.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.EnumeratedType;

/**
 * An enumeration defining the types of property affected by the color aesthetic.
 *
 */
public class ColorAffectType extends EnumeratedType{
  public static final ColorAffectType BOTH      = new ColorAffectType("both");
  public static final ColorAffectType MAIN      = new ColorAffectType("main");
  public static final ColorAffectType SECONDARY = new ColorAffectType("secondary");
  public static final ColorAffectType STROKE    = new ColorAffectType("stroke");
  public static final ColorAffectType FILL      = new ColorAffectType("fill");

  /**
   * Private, so the five constants above are the only instances.
   */
  private ColorAffectType(String name)
  {
    super(name);
  }

  /**
   * Name lookup is delegated to EnumeratedType, keyed by this class.
   */
  public static boolean contains(String name)
  {
    return contains(ColorAffectType.class, name);
  }
}
