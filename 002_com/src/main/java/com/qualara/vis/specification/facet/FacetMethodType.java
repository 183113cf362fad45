package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Enumeration of the possible methods of specifying how a facet tree is decomposed into frames
 */
public final class FacetMethodType extends EnumeratedType {
    
    /** Structured */
    public static final FacetMethodType STRUCTURED  = new FacetMethodType( "structured" );
    /** Unstructured */
    public static final FacetMethodType UNSTRUCTURED  = new FacetMethodType( "unstructured" );
    /** Transposed */
    public static final FacetMethodType TRANSPOSED  = new FacetMethodType( "transposed" );
    /** Coordinate based */
    public static final FacetMethodType COORDINATES  = new FacetMethodType( "coordinates" );

    
    /**
     * The constructor is private, so the four constants are the only instances of this type.
     */
    private FacetMethodType(String value) {
        super(value);
    }

    
    /**
     * Check whether the object contains the given string
     *
     * @param value String value
     * @return True if object contains that particular value
     */
    public static boolean contains( String value ) {
        // Looks the string up among the values declared on this class.
        return EnumeratedType.contains( FacetMethodType.class, value );
    }

}
