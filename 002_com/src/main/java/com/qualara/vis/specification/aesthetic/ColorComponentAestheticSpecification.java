/*
 * Specification for the colorComponent aesthetic, which maps data to one HSB component chosen by
 * its type attribute. Low and high bounds can be given as numbers from zero to one or as colors.
 * Colors are stored by name and turned into a number only when read, using the type current at
 * that moment. A missing value and per-category DoubleMappingSpecification children complete it.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;

import java.awt.Color;
import java.util.List;

/**
 * The aesthetic specification for mapping data values to specific
 * components (hue, saturation, brightness) in HSB color space.
 *
 */
public class ColorComponentAestheticSpecification extends AffectableAestheticSpecification
{
  private static final String TYPE = "type";

  public ColorComponentAestheticSpecification()
  {
    this(null, null);
  }

  public ColorComponentAestheticSpecification(VariableSpecification var)
  {
    this(var, null);
  }

  public ColorComponentAestheticSpecification(VariableSpecification var, SummaryStatisticSpecification spec)
  {
    this(null, var, spec);
  }

  /**
   * Every shorter constructor ends here, passing null for any type, variable or statistic it was
   * not given.
   */
  public ColorComponentAestheticSpecification(ColorComponentType type, VariableSpecification var,
                                              SummaryStatisticSpecification spec)
  {
    super("colorComponent", var, spec);
    setType(type);
  }

  public Double getMissing()
  {
    return getAttributeAsDouble("missing");
  }

  public void setMissing(Double v)
  {
    setAttribute("missing", v);
  }

  /**
   * If the attribute does not read as a number, it is taken to hold a color name: the color is
   * rebuilt and the component for getType() is returned. For example, high set to Color.green and
   * read with the hue type gives about 0.333.
   */
  public Double getHigh()
  {
    try
    {
      return getAttributeAsDouble("high");
    }
    catch (Exception e)
    {
      ColorComponentType type = getType();
      String value = getAttributeAsString("high");
      Color color = ColorNaming.toColor(value);
      return new Double(ColorNaming.getComponent(color, type));
    }
  }

  public Double getLow()
  {
    try
    {
      return getAttributeAsDouble("low");
    }
    catch (Exception e)
    {
      ColorComponentType type = getType();
      String value = getAttributeAsString("low");
      Color color = ColorNaming.toColor(value);
      return new Double(ColorNaming.getComponent(color, type));
    }
  }

  /**
   * Only numeric bounds are range-checked; the Color overloads store any color.
   */
  public void setHigh(Double maxValue)
  {
    testZeroToOneRange(maxValue, "setHigh", "maxValue");
    setAttribute("high", maxValue);
  }

  public void setLow(Double minValue)
  {
    testZeroToOneRange(minValue, "setLow", "minValue");
    setAttribute("low", minValue);
  }


  public void setHigh(Color maxColor)
  {
    setAttribute("high", ColorNaming.toString(maxColor));
  }

  public void setLow(Color minColor)
  {
    setAttribute("low", ColorNaming.toString(minColor));
  }

  public void setType(ColorComponentType type)
  {
    setAttribute(TYPE, type);
  }

  public ColorComponentType getType()
  {
    return getAttributeAsEnumerated(TYPE, ColorComponentType.class);
  }

  public void addAestheticMapping(DoubleMappingSpecification aestheticMappingSpec)
  {
    add(aestheticMappingSpec);
  }

  /**
   * Collects children of the DoubleMappingSpecification type; with none, the array is empty.
   */
  public DoubleMappingSpecification[] getAestheticMappings()
  {
    List children = getMatchingChildren(DoubleMappingSpecification.class);
    return (DoubleMappingSpecification[])children.toArray(new DoubleMappingSpecification[children.size()]);
  }
}
