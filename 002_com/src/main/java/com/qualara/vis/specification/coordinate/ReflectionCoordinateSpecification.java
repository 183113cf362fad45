/*
 * Describes a reflection transform through two attributes, the dimension to reflect and an
 * alternating flag, kept in the inherited attribute store under fixed keys. The second constructor
 * runs the default one and then sets the dimension.
 */
package com.qualara.vis.specification.coordinate;

import com.qualara.vis.specification.dimension.DimensionType;

public class ReflectionCoordinateSpecification extends CoordinateTransformSpecification
{
    private static final String DIMENSION = "dimension";
    private static final String ALTERNATING = "alternating";
    
    public ReflectionCoordinateSpecification()
    {
        super();
    }
    
    public ReflectionCoordinateSpecification(DimensionType dimension)
    {
        this();
        setDimension( dimension );
    }

    protected String makeName()
    {
        return "reflectionTransform";
    }
    
    public DimensionType getDimension()
    {
        // Converts the stored value into one of the DimensionType constants.
        return getAttributeAsEnumerated(DIMENSION, DimensionType.class);
    }

    /**
     * Declared final so that the constructor's call cannot dispatch to an override in a subclass.
     */
    public final void setDimension( DimensionType dimension )
    {
        setAttribute(DIMENSION, dimension);
    }
    
    
    public void setAlternating( Boolean b )
    {
        setAttribute( ALTERNATING, b );
    }
    
    public Boolean getAlternating( )
    {
        return getAttributeAsBoolean( ALTERNATING );
    }

}
