/*
 * Runs the shared aesthetic tests on a transparency aesthetic. It uses "0.2" as the missing value
 * and adds one mapping from a category to 0.5.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;

/**
 * Run the standard tests for each aesthetic specification.
 */
public class TransparencyAestheticSpecificationTest extends AestheticSpecificationAbstractTest
{
    protected String getAllowableMissingValueAsString()
    {
        return "0.2";
    }

    public AestheticSpecification getInstance()
    {
        return new TransparencyAestheticSpecification();
    }

    public String getExpectedIdType()
    {
        return "transparency";
    }

    public void addAestheticMappingSpecification(AestheticSpecification aestheticSpecification)
    {
        // Test that transparency can be mapped to a category
        DoubleMappingSpecification doubleMappingSpec = new DoubleMappingSpecification(new DataValue("category1"), new Double(0.5d));
        ((TransparencyAestheticSpecification) aestheticSpecification).addAestheticMapping(doubleMappingSpec);
        // Exactly one mapping is expected after this single add.
        assertTrue(((TransparencyAestheticSpecification) aestheticSpecification).getAestheticMappings().length == 1);
    }
}
