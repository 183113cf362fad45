/*
 * Runs the shared aesthetic tests against a bare pattern aesthetic. It uses "0" as the missing
 * hatch index and adds one integer mapping from a category to a hatch index.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;

/**
 * Run the standard tests for each aesthetic specification.
 */
public class PatternAestheticSpecificationTest extends AestheticSpecificationAbstractTest
{
    protected String getAllowableMissingValueAsString()
    {
        return "0";
    }

    public AestheticSpecification getInstance()
    {
        return new PatternAestheticSpecification();
    }

    public String getExpectedIdType()
    {
        return "pattern";
    }

    public void addAestheticMappingSpecification(AestheticSpecification aestheticSpecification)
    {
        // Map a pattern to a category
        DataValue dv = new DataValue("cat1");
        // Category "cat1" maps to hatch index 1. The cast below relies on getInstance returning a
        // PatternAestheticSpecification.
        IntegerMappingSpecification integerMappingSpec = new IntegerMappingSpecification(dv, new Integer(1));
        ((PatternAestheticSpecification) aestheticSpecification).addAestheticMapping(integerMappingSpec);
    }
}
