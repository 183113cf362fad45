/*
 * Stores the two 1-based dimension numbers that a transpose swaps as integer attributes, rejecting
 * any number below 1. When either attribute is unset, dimensions 1 and 2 are reported.
 */
package com.qualara.vis.specification.coordinate;

public class TransposeCoordinateSpecification extends CoordinateTransformSpecification
{
    private static final String DIMENSION_1 = "dimension1";
    private static final String DIMENSION_2 = "dimension2";

    protected String makeName()
    {
        return "transposeTransform";
    }
    
    public void setDimensionsToSwap( int axis1, int axis2 )
    {
    	// Both checks run before either write, so a bad second value leaves both attributes
    	// unchanged. Equal values are not rejected.
    	if ( axis1 < 1 )
            throw new IllegalArgumentException( "Axes to swap must be greater than  0: " + axis1 );
    	
    	if ( axis2 < 1 )
            throw new IllegalArgumentException( "Axes to swap must be greater than  0: " + axis2 );

        setAttribute( DIMENSION_1, axis1 );
        setAttribute( DIMENSION_2, axis2 );
    }

	public int[] getDimensionsToSwap()
    {
        Integer axis1 = getAttributeAsInt( DIMENSION_1 );
        Integer axis2 = getAttributeAsInt( DIMENSION_2 );
        // If either key is missing, the result is {1, 2}; after setDimensionsToSwap(3, 2) the
        // result is {3, 2}.
        if ( axis1 == null || axis2 == null )
            return new int[] { 1, 2 };
        return new int[] { axis1.intValue(), axis2.intValue() };
    }

}
