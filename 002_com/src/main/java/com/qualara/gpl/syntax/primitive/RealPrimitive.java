/*
 * Holds a floating-point argument; equality compares the double values with ==.
 */
package com.qualara.gpl.syntax.primitive;

public final class RealPrimitive extends NumberPrimitive {

    private final double real;

    public RealPrimitive( double real ) {
        this.real = real;
    }

    public double getReal() {
        return real;
    }

    public int hashCode() {
        // Truncates toward zero, so 2.7 and 2.2 both hash to 2; equal values always share a hash.
        return ( int ) real;
    }

    public boolean equals( Object object ) {
        if ( !( object instanceof RealPrimitive ) )
            return false;
        RealPrimitive primitive = ( RealPrimitive ) object;
        return real == primitive.real;
    }

    public String toString() {
        return String.valueOf( real );
    }

}
