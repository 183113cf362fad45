package com.qualara.gpl.syntax.primitive;

/**
 * Represents an aesthetic
 */
public final class Aesthetic extends SystemConstant {

    /**
     * Gets an instance of aesthetic for the given identifier
     */
    public static Aesthetic getInstance( String identifier ) {
        // A new object is made on each call, so instances must be compared with equals, not
        // identity.
        return new Aesthetic( identifier );
    }

    private Aesthetic( String identifier ) {
        super( identifier );

        // The hierarchy is checked by the superclass first, so this prefix test only runs for
        // identifiers that already split into at least two levels.
        if ( !identifier.startsWith( "aesthetic." ) )
            throw new IllegalArgumentException( "Invalid aesthetic identifier: " + identifier );
    }

}
