package com.qualara.vis.util;

/**
 * A general interface for object tolerance
 */
@Copyright
public interface TolerantlyComparable {
    /**
     * Equality is decided within the given tolerance, in the same manner as Tolerance.equals.
     */
    boolean equals(Object object, double tolerance);
}
