/*
 * Wraps a Length parsed from text and turns its parse failures into IllegalArgumentException, so
 * callers see one exception type; the getters delegate to that Length.
 */
package com.qualara.gpl.syntax.primitive;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.Length;

/**
 * A LengthPrimitive encapsulates a Length object
 */
public class LengthPrimitive extends Primitive {

    private final Length length;

    public LengthPrimitive( String lengthString ) {
        // SpecificationException is reported as a unit problem and NumberFormatException as a bad
        // number, each message naming the input string.
        try {
            length = new Length( lengthString );

        } catch ( SpecificationException e ) {
            throw new IllegalArgumentException( "Incorrect unit type for " + lengthString ); //$NON-NLS-1$
        } catch ( NumberFormatException e ) {
            throw new IllegalArgumentException( "Invalid number for length " + lengthString ); //$NON-NLS-1$
        }
    }

    public float getMetric() {
        return length.getValue();
    }

    public String getUnit() {
        return length.getUnit().toString();
    }

    public String toString() {
        return length.toString();
    }

    public Length getLength() {
        return length;
    }
}
