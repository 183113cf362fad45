/*
 * Runs the shared aesthetic tests once with no component type and once per ColorComponentType. It
 * adds a check that low and high bounds round-trip whether given as a number or as a color.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;

import java.awt.Color;
import java.util.Enumeration;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ColorComponentAestheticSpecificationTest extends AestheticSpecificationAbstractTest
{
  private ColorComponentType type;

  /**
   * The enumeration is walked at run time, so each component type gets its own test case.
   */
  public static Test suite()
  {
    TestSuite suite = new TestSuite();
    suite.addTest(new ColorComponentAestheticSpecificationTest(null));
    Enumeration enumeration = ColorComponentType.getEnumeration(ColorComponentType.class);
    while (enumeration.hasMoreElements())
      suite.addTest(new ColorComponentAestheticSpecificationTest((ColorComponentType)enumeration.nextElement()));
    return suite;
  }

  /**
   * Private: instances are made only by suite(), which sets the type each case runs with.
   */
  private ColorComponentAestheticSpecificationTest(ColorComponentType type)
  {
    this.type = type;
  }

  public final String getExpectedIdType()
  {
    return "colorComponent";
  }

  protected String getAllowableMissingValueAsString()
  {
    return "0.5";
  }

  public AestheticSpecification getInstance()
  {
    ColorComponentAestheticSpecification colorSpec = new ColorComponentAestheticSpecification();
    colorSpec.setAffect(ColorAffectType.BOTH);
    colorSpec.setType(type);
    return colorSpec;
  }


  public void addAestheticMappingSpecification(AestheticSpecification aestheticSpecification)
  {
    // 0.5 lies inside zero to one, so the range check in the mapping constructor passes.
    DoubleMappingSpecification doubleMappingSpec = new DoubleMappingSpecification(new DataValue("category1"), new Double(0.5));
    ((ColorComponentAestheticSpecification)aestheticSpecification).addAestheticMapping(doubleMappingSpec);
    assertTrue(((ColorComponentAestheticSpecification)aestheticSpecification).getAestheticMappings().length == 1);
  }

  public void testSettingLowAndHigh()
  {
    ColorComponentAestheticSpecification spec = new ColorComponentAestheticSpecification();
    spec.setLow(new Double(.1));
    spec.setHigh(Color.green);  // the hue of green is one third
    assertEquals(.1, spec.getLow().doubleValue(), .001);
    // High was stored as a color name, so getHigh falls back to converting it: green is RGB
    // 0,255,0, hue 120 of 360 degrees, about 0.333 within the 0.001 tolerance.
    assertEquals(.333333, spec.getHigh().doubleValue(), .001);
  }
}
