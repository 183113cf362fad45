/*
 * Closed enumeration of the three HSB components that a colorComponent aesthetic can target.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.EnumeratedType;

/**
 * An enumeration defining color components from the HSB color space.
 *
 */

public class ColorComponentType extends EnumeratedType
{
  public static final ColorComponentType HUE = new ColorComponentType("hue");
  public static final ColorComponentType SATURATION = new ColorComponentType("saturation");
  public static final ColorComponentType BRIGHTNESS = new ColorComponentType("brightness");

  /**
   * Private, so hue, saturation and brightness are the only instances; contains checks a name
   * against them via EnumeratedType.
   */
  private ColorComponentType(String name)
  {
    super(name);
  }

  public static boolean contains(String name)
  {
    return contains(ColorComponentType.class, name);
  }
}
