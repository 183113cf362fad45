/*
 * Feeds an offset aesthetic with a 1% to 10% percent range into the shared aesthetic tests. The
 * missing-value string "10%" uses the same percent form as the range.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;

/**
 * Run the standard tests for each aesthetic specification.
 */
public class OffsetAestheticSpecificationTest extends AestheticSpecificationAbstractTest
{
    protected String getAllowableMissingValueAsString()
    {
        return "10%";
    }


    public AestheticSpecification getInstance()
    {
        OffsetAestheticSpecification offsetSpec = new OffsetAestheticSpecification();
        offsetSpec.setHigh(new Length(10f, UnitType.PERCENT));
        offsetSpec.setLow(new Length(1f, UnitType.PERCENT));
        return offsetSpec;
    }

    public String getExpectedIdType()
    {
        return "offset";
    }

    /**
     * Left empty because the offset aesthetic has no method for adding category mappings.
     */
    public void addAestheticMappingSpecification(AestheticSpecification aestheticSpecificaton)
    {
    }
}
