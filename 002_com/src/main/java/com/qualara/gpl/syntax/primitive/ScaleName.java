package com.qualara.gpl.syntax.primitive;

public final class ScaleName extends Name implements Comparable{

    /**
     * creates a scale name from a string, the name will be checked to contain only valid characters
     */
    public ScaleName( String scaleName ) {
        super( scaleName );
        // Unlike the base constructor, this rejects names that break the GPL naming rules.
        checkValid();
    }

    public int hashCode() {
        return getIdentifier().hashCode() + 23;
    }

    public boolean equals( Object object ) {
        if ( !( object instanceof ScaleName ) )
            return false;
        ScaleName name = ( ScaleName ) object;
        return getIdentifier().equals( name.getIdentifier() );
    }

    /**
     * Throws ClassCastException for anything but a ScaleName; the order is the identifiers'
     * natural String order.
     */
    public int compareTo( Object arg0 )
    {
        ScaleName otherScaleName = (ScaleName)arg0;
        String otherIdentifier = otherScaleName.getIdentifier();
        
        return getIdentifier().compareTo( otherIdentifier );
    }
     
}
