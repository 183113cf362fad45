/*
 * Holds an unquoted string argument. Equality and hashing follow the string's content, so two
 * instances with the same text are interchangeable in collections.
 */
package com.qualara.gpl.syntax.primitive;

/**
 * A StringPrimitive encapsulates an unquoted string value
 */
public final class StringPrimitive extends Primitive {

    private final String string;

    /**
     * Creates a new string primitive with the given value
     */
    public StringPrimitive( String string ) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int hashCode() {
        return string.hashCode() + 3;
    }

    public boolean equals( Object object ) {
        if ( !( object instanceof StringPrimitive ) )
            return false;
        StringPrimitive primitive = ( StringPrimitive ) object;
        return string.equals( primitive.string );
    }

    public String toString() {
        return string;
    }

    /**
     * Returns a new instance on each call, but it equals any StringPrimitive holding "*",
     * including one parsed from input.
     */
    public static Primitive wildcardInstance() {
        return new StringPrimitive( "*" );
    }
}
