/*
 * Marks a parallel coordinates transform; it adds no attributes, only its name.
 */
package com.qualara.vis.specification.coordinate;

public class ParallelCoordinatesSpecification extends CoordinateTransformSpecification
{
    protected String makeName()
    {
        return "parallelCoordinatesTransform";
    }
    
	
}
