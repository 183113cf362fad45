package com.qualara.vis.util;

import java.util.Comparator;

/**
 * Compares two Double objects for ascending or descending order.
 * NaN and null sort before all other values in ascending order and after them in descending order.
 */
public class DoubleComparator implements Comparator {
    /** Comparator for ascending sort order. */
    public static final Comparator ASCENDING = new DoubleComparator(1);

    /** Comparator for descending sort order. */
    public static final Comparator DESCENDING = new DoubleComparator(-1);

    /** Ascending or descending sort order. */
    private final int sortOrder;

    /**
     * Private constructor.
     * @param sortOrder 1 for ascending or -1 for descending order.
     */
    private DoubleComparator(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Compares its two arguments for order.  Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal
     * to, or greater than the second.
     *
     * @return a negative integer, zero, or a positive integer as the
     * first argument is less than, equal to, or greater than the
     * second.
     */
    public int compare(Object o1, Object o2) {
        // A value that is not a Double throws ClassCastException; sortOrder must be 1 or -1, since
        // it is used both as the return value and as a multiplier.
        Double v1 = (Double)o1;
        Double v2 = (Double)o2;
        if (isInvalid(v1) && isInvalid(v2)) {
            return 0;
        } else if (isInvalid(v1)) {
            // An invalid first value counts as smallest, so it sorts first when ascending and last
            // when descending.
            return -sortOrder;
        } else if (isInvalid(v2)) {
            return sortOrder;
        } else {
            return sortOrder * v1.compareTo(v2);
        }
    }

    /**
     * Returns true if value is null or NaN.
     * @param value The value to check.
     * @return true if {@code value} is null or {@code NaN}.
     */
    private boolean isInvalid(Double value) {
        // Null is checked first so that isNaN is never called on a null reference.
        return ((value == null) || (value.isNaN()));
    }
}
