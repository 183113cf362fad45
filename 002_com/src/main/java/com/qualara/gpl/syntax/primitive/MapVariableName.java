package com.qualara.gpl.syntax.primitive;

/**
 * This is a simple extension of Name that should only be used for map variables
 */
public class MapVariableName extends Name {

    public MapVariableName( String identifier ) {
        super( identifier );
    }

    /**
     * Only another MapVariableName can be equal, so a different Name subclass with the same
     * identifier is not.
     */
    public boolean equals( Object object ) {
        if ( !( object instanceof MapVariableName ) )
            return false;
        MapVariableName name = ( MapVariableName ) object;
        return this.getIdentifier().equals( name.getIdentifier() );
    }

    /**
     * The offset keeps hashes apart from other Name types that share the identifier.
     */
    public final int hashCode() {
        return getIdentifier().hashCode() + 53;
    }
}
