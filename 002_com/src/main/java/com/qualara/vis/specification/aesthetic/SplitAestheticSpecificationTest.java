/*
 * Runs the shared aesthetic tests on a split aesthetic. It returns null for the missing-value
 * string, to match the absence of any missing accessor on split, and adds no mappings.
 */
package com.qualara.vis.specification.aesthetic;

/**
 * Run the standard tests for each aesthetic specification.
 */
public class SplitAestheticSpecificationTest extends AestheticSpecificationAbstractTest
{
    protected String getAllowableMissingValueAsString()
    {
        return null;
    }

    public AestheticSpecification getInstance()
    {
        return new SplitAestheticSpecification();
    }

    public String getExpectedIdType()
    {
        return "split";
    }

    public void addAestheticMappingSpecification(AestheticSpecification aestheticSpecificaton)
    {
    }
}
