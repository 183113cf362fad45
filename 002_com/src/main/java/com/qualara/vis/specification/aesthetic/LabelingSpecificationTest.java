/*
 * Plugs the labeling aesthetic into the shared tests inherited from
 * AestheticSpecificationAbstractTest. It supplies a fresh instance, the expected id type and a
 * missing-value string, and adds no category mappings.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.element.ElementSpecification;

/**
 * Run the standard tests for each aesthetic specification.
 */
public class LabelingSpecificationTest extends AestheticSpecificationAbstractTest
{
    protected String getAllowableMissingValueAsString()
    {
        return "I am missing";
    }

    public AestheticSpecification getInstance()
    {
        return new LabelingSpecification();
    }

    public String getExpectedIdType()
    {
        return "labeling";
    }

    protected void attachAesthetic(ElementSpecification element, AestheticSpecification aesthetic)
    {
        // Builds its own labeling aesthetic limited to the EXTREME box-plot part and adds that one
        // to the element.
        LabelingSpecification labeling = new LabelingSpecification();
        labeling.setPart(BoxPlotPartType.EXTREME);
        element.addAesthetic(labeling);
    }

    public void addAestheticMappingSpecification(AestheticSpecification aestheticSpecificaton)
    {
    }
}
