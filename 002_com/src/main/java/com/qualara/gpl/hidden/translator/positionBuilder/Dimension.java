/*
 * Pairs a DimensionSpecification with a flag recording whether AxisBuilder.defineDimension found
 * it already defined; addTo uses that flag to add the shared specification either by reference or
 * as a fresh dimension.
 */
package com.qualara.gpl.hidden.translator.positionBuilder;

import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;

final class Dimension
{
    private final DimensionSpecification spec;
    
    private final boolean reference;

    Dimension(
            final DimensionSpecification spec,
            final boolean val) 
    {
        // Rejected up front so that addTo and toString can use spec without further null checks.
        if (spec == null) {
            throw new NullPointerException("Spec is null");
        }
        
        this.spec = spec;
        this.reference = val;
    }

    DimensionSpecification getSpecification()
    {
        return this.spec;
    }
    
    boolean isReference()
    {
        return this.reference;
    }
    
    void addTo(final CoordinatesSpecification cs)
    {
        if (reference) {
            cs.addDimensionByReference(spec);
        } else {
            cs.addDimension(spec);
        }
    }
    
    public boolean equals(final Object obj)
    {
        throw new UnsupportedOperationException("Not done yet");
    }

    public int hashCode()
    {
        throw new UnsupportedOperationException("Not done yet");
    }

    public String toString()
    {
        // A reference prints with a leading "-> ", so a reused specification stands apart from its
        // first definition.
        return (reference ? "-> " : "") + spec.toString();
    }
}
