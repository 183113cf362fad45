package com.qualara.gpl.syntax.primitive;

/**
 * A SourceName represents a name of a data set, all names have to conform to the general GPL name pattern. (specified
 * by the GPLNameRules class)
 */
public final class SourceName extends Name {

    public SourceName( String identifier ) {
        super( identifier );
        // An invalid data set name fails at construction.
        checkValid();
    }

    public int hashCode() {
        return getIdentifier().hashCode() + 71;
    }

    public boolean equals( Object object ) {
        if ( !( object instanceof SourceName ) )
            return false;
        SourceName name = ( SourceName ) object;
        return getIdentifier().equals( name.getIdentifier() );
    }

}
