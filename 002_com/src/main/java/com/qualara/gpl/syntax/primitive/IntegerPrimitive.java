/*
 * Holds a whole-number argument as a long; the value Integer.MIN_VALUE doubles as the wildcard.
 */
package com.qualara.gpl.syntax.primitive;

public final class IntegerPrimitive extends NumberPrimitive {

    private final long integer;

    /**
     * Creates a new integer primitive with the given value
     */
    public IntegerPrimitive( long integer ) {
        this.integer = integer;
    }

    public long getInteger() {
        return integer;
    }

    /**
     * Casts to int, keeping the low 32 bits, so equal values always share a hash.
     */
    public int hashCode() {
        return ( int ) integer;
    }

    public boolean equals( Object object ) {
        if ( !( object instanceof IntegerPrimitive ) )
            return false;
        IntegerPrimitive primitive = ( IntegerPrimitive ) object;
        return integer == primitive.integer;
    }

    public String toString() {
        // Builds a fresh wildcard and compares by value, so any instance holding Integer.MIN_VALUE
        // prints as "*".
        return equals( IntegerPrimitive.wildcardInstance() ) ? "*" : String.valueOf( integer );
    }

    public static Primitive wildcardInstance() {
        return new IntegerPrimitive( Integer.MIN_VALUE );
    }
}
