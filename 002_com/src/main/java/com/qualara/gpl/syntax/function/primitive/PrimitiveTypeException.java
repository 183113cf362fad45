/*
 * Reports the first argument element whose class does not match a definition's required primitive
 * class. PrimitiveArgumentDefinition.validateArgument throws it after the count check passes. The
 * message is built before the fields are stored, so the superclass receives it at construction.
 */
package com.qualara.gpl.syntax.function.primitive;

import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.primitive.Primitive;

/**
 * The type of primitive used didn't match the required type.
 */
public final class PrimitiveTypeException extends ArgumentException {

    private final Class primitiveClass;
    private final int position;
    private final Primitive primitive;

    /**
     * Package-private, so only this package creates it. The position is the zero-based index from
     * the validation loop.
     */
    PrimitiveTypeException( Class primitiveClass, int position, Primitive primitive,
            ArgumentDefinition source, PrimitiveArgument target ) {
        super( createMessage( primitiveClass, position, primitive ), source, target );
        this.primitiveClass = primitiveClass;
        this.position = position;
        this.primitive = primitive;
    }

    public Class getPrimitiveClass() {
        return primitiveClass;
    }

    public int getPosition() {
        return position;
    }

    public Primitive getPrimitive() {
        return primitive;
    }

    private static String createMessage( Class primitiveClass, int position, Primitive primitive ) {
        return "Expected type " + primitiveClass.getName() + ", found " + primitive + " at position " + position;
    }

}
