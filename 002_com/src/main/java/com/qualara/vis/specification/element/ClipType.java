package com.qualara.vis.specification.element;

import com.qualara.vis.specification.EnumeratedType;

/**
 * The constructor is private, so NONE, CELL and DOMAIN are the only values. This type has no
 * get(String) of its own.
 */
public class ClipType extends EnumeratedType {
    
    /** Do not clip the element at all */
    public static final ClipType NONE = new ClipType("none");

    /** Clip the element at the boundaries of its coordinate cell */
    public static final ClipType CELL = new ClipType("cell");

    /** Clip the element at its domain */
    public static final ClipType DOMAIN = new ClipType("domain");

    private ClipType(String name) {
        super(name);
    }

    public static boolean contains(String name) {
        return contains(ClipType.class, name);
    }
}
