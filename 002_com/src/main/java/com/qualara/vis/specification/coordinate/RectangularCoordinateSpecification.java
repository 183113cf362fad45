package com.qualara.vis.specification.coordinate;

/**
 * Specification of a rectangular 3D coordinate transform, described by the rotation angles
 * phi and zeta, a z scale and a projection distance.
 */
public class RectangularCoordinateSpecification extends CoordinateTransform3D
{
    /**
     * Element name written for this transform.
     */
    protected String makeName()
    {
        return "rectangularTransform";
    }
    
	public Double getPhi()
	{
	    return getAttributeAsDouble( "phi" );
	}
	
	public void setPhi( Double phi )
	{
	    setAttribute("phi", phi );
	}
	
	public Double getZeta()
	{
		return getAttributeAsDouble( "zeta" );
	}
	
	public void setZeta( Double zeta )
	{
	    setAttribute("zeta",zeta );
	}
	
	public Double getZScale()
	{
		// The attribute is spelled "zscale" in lower case. Any XML using a different spelling will
		// not map to this property.
		return getAttributeAsDouble( "zscale");
	}
	
	public void setZScale( Double zscale )
	{
		setAttribute("zscale", zscale );
	}
	
	// stored as the "projectionDistance" attribute
	public void setDistanceToInfinity( Double zscale )
	{
	    // The parameter is named zscale, but the value is written to projectionDistance, not to
	    // the zscale attribute.
	    setAttribute("projectionDistance",zscale );
	}
	
	/**
	 * Reads projectionDistance, the same attribute the setter above writes.
	 */
	public Double getDistanceToInfinity() {
	    return getAttributeAsDouble("projectionDistance");
	}
	
	
}
