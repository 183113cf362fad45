/*
 * Runs the shared aesthetic tests against a shape aesthetic. It uses "star" as the missing symbol
 * name and adds one category-to-symbol mapping.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.style.SymbolType;

/**
 * Run the standard tests for each aesthetic specification.
 */
public class ShapeAestheticSpecificationTest extends AestheticSpecificationAbstractTest
{
    protected String getAllowableMissingValueAsString()
    {
        return "star";
    }

    public AestheticSpecification getInstance()
    {
        return new ShapeAestheticSpecification();
    }

    public String getExpectedIdType()
    {
        return "shape";
    }

    public void addAestheticMappingSpecification(AestheticSpecification aestheticSpecification)
    {
        // Test that shapes can be mapped to a category
        SymbolMappingSpecification symbolMappingSpec = new SymbolMappingSpecification();
        // Builds the mapping through setters rather than the two-argument constructor. Both paths
        // call setFrom and setToAesthetic, so they store the same attributes.
        symbolMappingSpec.setFrom(new DataValue("category1"));
        symbolMappingSpec.setToAesthetic(SymbolType.STAR);
        ((ShapeAestheticSpecification) aestheticSpecification).addAestheticMapping(symbolMappingSpec);
        // Exactly one mapping is expected, so this assumes the instance from getInstance starts
        // with no symbol mappings.
        assertTrue(((ShapeAestheticSpecification) aestheticSpecification).getAestheticMappings().length == 1);
    }
}
