package com.qualara.gpl.syntax.primitive;

/**
 * Simple container for unquoted values. Subclasses of this class denote the kind of unquoted value. For example,
 * strings are represented by a StringPrimitive, and names such as "x", are represented by a Name object.
 */
public abstract class Primitive {

    /**
     * Prevents instantiation, use individual subclasses as necessary
     */
    protected Primitive() {
    }
}
