package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.DataValue;

import java.awt.Color;

/**
 * An aesthetic mapping specification for data values resolving to a
 * Color aesthetic.
 *
 */
public class ColorMappingSpecification extends AestheticMappingSpecification
{
    /**
     * Constructs a ColorMappingSpecification object.
     */
    public ColorMappingSpecification()
    {
        // Default constructor
    }

    /**
     * Constructs a ColorMappingSpecification object.
     *
     * @param category a DataValue object defining the category resolving to a
     *                 Color aesthetic.
     * @param color a Color object defining a mapping for a specific category
     *              to a given color aesthetic.
     */
    public ColorMappingSpecification(DataValue category, Color color)
    {
        setFrom(category);
        setToAesthetic(color);
    }

    /**
     * Sets the color for the To attribute of the ColorMappingSpecification.
     *
     * @param color a Color object defining a mapping for a specific category
     *              to a given color aesthetic.
     */
    public void setToAesthetic(Color color)
    {
      // The color is stored as a name string, and getToAesthetic parses it back, so the round trip
      // is only as exact as that naming.
      setAttribute("to", ColorNaming.toString(color));
    }

    /**
     * Gets the color for the To attribute of the ColorMappingSpecification.
     *
     * @return a Color object defining a mapping for a specific category
     *              to a given color aesthetic.
     */
    public Color getToAesthetic()
    {
      // This returns whatever ColorNaming.toColor produces when the "to" attribute is absent.
      return ColorNaming.toColor(getAttributeAsString("to"));
    }
}
