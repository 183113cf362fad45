package com.qualara.gpl.syntax.primitive;

import com.qualara.gpl.util.GPLNameRules;

import java.util.List;

public abstract class Name extends Primitive {

    private final String identifier;

    /**
     * Null is rejected here, but subclasses must call checkValid themselves to enforce the naming
     * rules.
     */
    Name( String identifier ) {
        if ( identifier == null )
            throw new NullPointerException( "Identifier is null" );
        this.identifier = identifier;
    }

    protected void checkValid() throws IllegalArgumentException {
        if ( !GPLNameRules.isValid( this.identifier ) )
            throw new IllegalArgumentException( "Not a valid name: " + identifier );
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final String toString() {
        return identifier;
    }

    /**
     * Equality based on the identifier
     */
    public abstract boolean equals( Object object );

    public abstract int hashCode();

    /**
     * Env: single variable name Entry: list of Name objects Exit: a string a variables seperated by "*" This function
     * is used to process multi-variable argument e.g. var1*var2 -> front end: (_var1_, _var2_) -> name: List(var1, var2)
     * This function returns "var1*var2" which can be pass to Java backend to process
     */
    public static String getMultiVariableName( List list ) {
        if ( list == null || list.isEmpty() )
            return null;

        int size = list.size();
        String multiVariableName = ( ( Name ) ( list.get( 0 ) ) ).getIdentifier();

        if ( size > 1 ) {
            for ( int i = 1; i < size; i++ ) {
                // Joins the identifiers with "*", e.g. [a, b, c] gives "a*b*c".
                multiVariableName = multiVariableName + "*" + ( ( Name ) ( list.get( i ) ) ).getIdentifier(); //$NON-NLS-1$

            }
        }

        return multiVariableName;
    }

}
