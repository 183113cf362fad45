/*
 * Wraps a DataValue built from the given string so it can be passed as a primitive argument;
 * toString delegates to that value.
 */
package com.qualara.gpl.syntax.primitive;

import com.qualara.vis.specification.DataValue;

/**
 * A DataValuePrimitive encapsulates a DataValue object
 */
public class DataValuePrimitive extends Primitive {

    private final DataValue value;

    public DataValuePrimitive( String data ) {
        value = new DataValue( data );
    }

    public String toString() {
        return value.toString();
    }

    public DataValue getValue() {
        return value;
    }
}
