package com.qualara.vis.specification.coordinate;

import com.qualara.vis.specification.EnumeratedType;

/** enumerated types that define the valid options for the projection type attribute of the map projection
 * transform.
 */
public class MapProjectionType extends EnumeratedType
{
    /** LAMBERT -- Lambert. */
    public static final MapProjectionType LAMBERT = new MapProjectionType("lambert");
    
    /** MERCATOR -- Mercator. */
    public static final MapProjectionType MERCATOR = new MapProjectionType("mercator");
    
    /** TRANSVERSE_MERCATOR -- Transverse Mercator. */
    public static final MapProjectionType TRANSVERSE_MERCATOR = new MapProjectionType("transverseMercator");
    
    /** ORTHOGRAPHIC -- Orthographic. */
    public static final MapProjectionType ORTHOGRAPHIC = new MapProjectionType("orthographic");
    
    /** WINKEL_TRIPEL -- Winkel tripel. */
    public static final MapProjectionType WINKEL_TRIPEL = new MapProjectionType("winkelTripel");

    /** The coordinates of the map are used as they are, with no projection. */
    public static final MapProjectionType LOCAL = new MapProjectionType("local");
    
    /**
     * The constructor is private, so the constants above are the only instances and get and
     * contains only ever find these names.
     */
    private MapProjectionType( String name )
    {
        super( name );
    }
    
    /** returns the enumerated constant defined above whose name is the supplied name.
     */
    public static MapProjectionType get( String name )
    {
        // Looks the name up among the MapProjectionType constants.
        return get( name, MapProjectionType.class );
    }
    
    /** returns true if the supplied name corresponds to a known value, false otherwise.
     */
    public static boolean contains( String name )
    {
        // The check is limited to MapProjectionType's own constants, so a name defined on another
        // EnumeratedType gives false.
        return EnumeratedType.contains( MapProjectionType.class, name );
    }

}
