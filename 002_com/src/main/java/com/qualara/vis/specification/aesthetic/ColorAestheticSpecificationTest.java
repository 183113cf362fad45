/*
 * Supplies color-aesthetic fixtures to the shared AestheticSpecificationAbstractTest base: a fully
 * configured ColorAestheticSpecification, its expected id type, a missing value string and a step
 * that attaches one mapping. The instance sets affect, a one-style cycle, low and high colors and
 * clamping, so each of those setters is exercised.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;

public class ColorAestheticSpecificationTest extends AestheticSpecificationAbstractTest
{

  protected String getAllowableMissingValueAsString()
  {
    return "0.5";
  }

  public AestheticSpecification getInstance()
  {
    ColorAestheticSpecification colorSpec = new ColorAestheticSpecification();
    colorSpec.setAffect(ColorAffectType.BOTH);
    CycleSpecification cycleSpecification = new CycleSpecification();
    StyleSpecification style  = new StyleSpecification();
    style.setColor(Color.cyan);
    cycleSpecification.addStyle(style);
    // The cycle holds a single CycleSpecification with one cyan style, wrapped in the array form
    // that StyleCycleSpecification takes.
    colorSpec.setCycle(new StyleCycleSpecification(new CycleSpecification[]{cycleSpecification}));
    colorSpec.setLow(Color.orange);
    colorSpec.setHigh(Color.green);
    colorSpec.setClamp(Boolean.TRUE);
    return colorSpec;
  }

  public String getExpectedIdType()
  {
    return "color";
  }

  public void addAestheticMappingSpecification(AestheticSpecification aestheticSpecification)
  {
    ColorMappingSpecification colorMappingSpecification = new ColorMappingSpecification();
    colorMappingSpecification.setFrom(new DataValue("category1"));
    colorMappingSpecification.setToAesthetic(Color.ORANGE);
    ((ColorAestheticSpecification)aestheticSpecification).addAestheticMapping(colorMappingSpecification);
    // Exactly one mapping is expected afterwards, so the instance passed in must start with none.
    assertEquals(1, ((ColorAestheticSpecification)aestheticSpecification).getAestheticMappings().length);
  }

}
