/*
 * Holds the settings of an oblique 3D transform as three double attributes, foreShortening, dx and
 * dy. Each getter reads the same key its setter writes through the inherited attribute store, and
 * makeName supplies obliqueTransform as the name.
 */
package com.qualara.vis.specification.coordinate;

/**
 * Specification of an oblique 3D coordinate transform with fore shortening and x/y offsets.
 */
public class ObliqueCoordinateSpecification extends CoordinateTransform3D
{
    protected String makeName()
    {
        return "obliqueTransform";
    }

    public Double getForeShortening()
    {
        return getAttributeAsDouble( "foreShortening" );
    }

    public void setForeShortening( Double foreShortening )
    {
        setAttribute( "foreShortening", foreShortening );
    }

    public Double getDx()
    {
	        return getAttributeAsDouble( "dx" );
    }

    public void setDx( Double dx )
    {
        setAttribute( "dx", dx );
    }

    public Double getDy()
    {
	        return getAttributeAsDouble( "dy" );
    }

    public void setDy( Double dy )
    {
        setAttribute( "dy", dy );
    }

}
