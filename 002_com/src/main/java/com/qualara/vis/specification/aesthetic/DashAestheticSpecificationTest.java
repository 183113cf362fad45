/*
 * Supplies dash-aesthetic fixtures to the shared aesthetic test base: an empty
 * DashAestheticSpecification, its id type, a missing value written as semicolon-separated lengths,
 * and a step that adds one mapping.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.Length;

public class DashAestheticSpecificationTest extends AestheticSpecificationAbstractTest
{

  protected String getAllowableMissingValueAsString()
  {
    return "100%;200%;5px";
  }

  public AestheticSpecification getInstance()
  {
    return new DashAestheticSpecification();
  }

  public String getExpectedIdType()
  {
    return "dash";
  }

  public void addAestheticMappingSpecification(AestheticSpecification aestheticSpecification)
  {
    DataValue dv = new DataValue("cat1");
    Length[] lengths = new Length[2];
    lengths[0] = new Length("200%");
    lengths[1] = new Length("300%");
    // Category cat1 maps to a two-length dash pattern, with both lengths given as percentages.
    DashMappingSpecification dashMappingSpec = new DashMappingSpecification(dv, lengths);
    ((DashAestheticSpecification)aestheticSpecification).addAestheticMapping(dashMappingSpec);
  }
}
