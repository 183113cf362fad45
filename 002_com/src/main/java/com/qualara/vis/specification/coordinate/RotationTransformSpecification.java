/*
 * Holds a rotation as an angle attribute and an optional dimension attribute. All three
 * constructors first chain to the no-argument one and then set only the values they receive. A
 * rotation built with just an angle therefore has no dimension stored.
 */
package com.qualara.vis.specification.coordinate;

import com.qualara.vis.specification.dimension.DimensionType;

/**
 * Specification of a rotation transform, given by an angle and optionally the dimension to rotate about.
 */
public class RotationTransformSpecification extends CoordinateTransformSpecification
{
    private static final String DIMENSION = "dimension";
    private static final String ANGLE = "angle";
    
	public RotationTransformSpecification()
	{
		super();
	}
	
	public RotationTransformSpecification( Double angle )
	{
		this();
		setAngle( angle );
	}


    public RotationTransformSpecification(DimensionType dimension, Double angle)
    {
        this();
        setDimension( dimension );
        setAngle( angle );
    }

    public Double getAngle()
	{
		return getAttributeAsDouble( ANGLE);
	}

	public void setAngle( Double b)
	{
		setAttribute( ANGLE, b );
	}

    public DimensionType getDimension()
    {
        // Looks the stored value up among the DimensionType constants.
        return getAttributeAsEnumerated( DIMENSION, DimensionType.class );
    }

    public void setDimension( DimensionType dimension )
    {
        setAttribute( DIMENSION, dimension );
    }

   
	/**
	 * Supplies rotationTransform as this transform's name.
	 */
	protected String makeName()
	{
		return "rotationTransform";
	}

}
