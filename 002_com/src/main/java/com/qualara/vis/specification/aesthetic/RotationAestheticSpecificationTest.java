/*
 * Runs the shared aesthetic tests on a rotation aesthetic spanning 5 to 80, with "0.3" as the
 * missing value. Rotation has no category mapping methods, so the mapping hook stays empty.
 */
package com.qualara.vis.specification.aesthetic;

/**
 * Run the standard tests for each aesthetic specification.
 */
public class RotationAestheticSpecificationTest extends AestheticSpecificationAbstractTest
{
    protected String getAllowableMissingValueAsString()
    {
        return "0.3";
    }

    public AestheticSpecification getInstance()
    {
        RotationAestheticSpecification rotation = new RotationAestheticSpecification();
        rotation.setLow(new Double(5d));
        rotation.setHigh(new Double(80d));
        return rotation;
    }

    public String getExpectedIdType()
    {
        return "rotation";
    }

    public void addAestheticMappingSpecification(AestheticSpecification aestheticSpecificaton)
    {
    }
}
