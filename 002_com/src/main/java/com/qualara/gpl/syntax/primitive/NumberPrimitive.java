package com.qualara.gpl.syntax.primitive;

/**
 * Super class for number primitives
 */
public abstract class NumberPrimitive extends Primitive {

    /**
     * The package-private constructor restricts subclasses to this package.
     */
    NumberPrimitive() {
    }

}
