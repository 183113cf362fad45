package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.element.ElementSpecification;

/**
 * Test cases for exercising the LabelLocationAestheticSpecification class.
 *
 */
public class LabelLocationAestheticSpecificationTest extends AestheticSpecificationAbstractTest
{

  public AestheticSpecification getInstance()
  {
    return new LabelLocationAestheticSpecification();
  }

  protected String getAllowableMissingValueAsString()
  {
    // A null value tells the shared checks that this aesthetic has no missing value to test.
    return null;
  }

  /**
   * A label location is attached inside a LabelingSpecification rather than directly on the
   * element, and the shared checks depend on that nesting.
   */
  protected void attachAesthetic(ElementSpecification element, AestheticSpecification aesthetic)
  {
    LabelingSpecification labeling = new LabelingSpecification();
    element.addAesthetic(labeling);
    labeling.addAesthetic(aesthetic);
  }


  public String getExpectedIdType()
  {
    return "labelLocation";
  }

  public void addAestheticMappingSpecification(AestheticSpecification aestheticSpecificaton)
  {
    // This aesthetic does not have a mapping; this method therefore does nothing
  }
}
