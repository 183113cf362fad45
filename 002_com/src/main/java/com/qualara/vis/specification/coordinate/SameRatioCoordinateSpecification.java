/*
 * Stores one Boolean under the key center, which the accessors call centered. makeName gives the
 * name sameRatioTransform.
 */
package com.qualara.vis.specification.coordinate;

public class SameRatioCoordinateSpecification extends CoordinateTransformSpecification
{
    private static final String CENTERED = "center";
    
    protected String makeName()
    {
        return "sameRatioTransform";
    }

    public void setCentered( Boolean centered )
    {
        setAttribute( CENTERED, centered );
    }
    
    public Boolean getCentered( )
    {
        return getAttributeAsBoolean(CENTERED );
    }
}
