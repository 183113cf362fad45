/*
 * Runs the shared aesthetic tests on an unconfigured styleBy aesthetic, with no missing-value
 * string and no mappings. The expected id "styleBy" differs from the class name.
 */
package com.qualara.vis.specification.aesthetic;

/**
 * Run the standard tests for each aesthetic specification.
 */
public class StyleAestheticSpecificationTest extends AestheticSpecificationAbstractTest
{
    protected String getAllowableMissingValueAsString()
    {
        return null;
    }

    public AestheticSpecification getInstance()
    {
        return new StyleAestheticSpecification();
    }

    public String getExpectedIdType()
    {
        return "styleBy";
    }

    public void addAestheticMappingSpecification(AestheticSpecification aestheticSpecificaton)
    {
    }
}
