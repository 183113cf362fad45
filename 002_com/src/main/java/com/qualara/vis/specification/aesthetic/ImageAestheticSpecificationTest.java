/*
 * Supplies image-aesthetic fixtures to the shared aesthetic test base: an empty
 * ImageAestheticSpecification, its id type, an image address as the missing value, and a step
 * mapping one category to an image file name.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;

public class ImageAestheticSpecificationTest extends AestheticSpecificationAbstractTest
{

  protected String getAllowableMissingValueAsString()
  {
    return "http://nowhere.org/image.gif";
  }

  public AestheticSpecification getInstance()
  {
    return new ImageAestheticSpecification();
  }

  public String getExpectedIdType()
  {
    return "image";
  }

  public void addAestheticMappingSpecification(AestheticSpecification aestheticSpecification)
  {
    DataValue dv = new DataValue("cat1");
    StringMappingSpecification spec = new StringMappingSpecification(dv, "test1.gif");
    ((ImageAestheticSpecification)aestheticSpecification).addAestheticMapping(spec);
  }
}
