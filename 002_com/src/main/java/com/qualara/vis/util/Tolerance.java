package com.qualara.vis.util;

/**
 * Utility class for numeric tolerance.
 * <br/>
 */
public class Tolerance {

    /**
     * <p/>
     * Provide numeric equality.
     * <p/>
     *
     * @return true if the difference between x and y is at most tolerance. NaNs are distinguished from infinities,
     * and equals true only if the values are the exact same infinity.
     */
    public static boolean equals(double x, double y, double tolerance) {
        // NaN equals only NaN, whatever the tolerance.
        if (Double.isNaN(x)) {
            return Double.isNaN(y);
        }
        // Two infinities are equal when they have the same sign. The subtraction below would give
        // NaN for them, and NaN compares false.
        if (Double.isInfinite(x) && Double.isInfinite(y)) {
            return (x > 0 && y > 0) || (x < 0 && y < 0);
        }
        return Math.abs(x - y) <= tolerance;
    }

    /**
     * Arrays must have equal length, and each pair of elements is compared within the tolerance.
     */
    public static boolean equals(double[] x, double[] y, double tolerance) {
        if (x.length != y.length) {
            return false;
        }
        for (int i = 0; i < x.length; i++) {
            if (!equals(x[i], y[i], tolerance)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unboxes both values, so null arguments are not accepted.
     */
    public static boolean equals(Double x, Double y, double tolerance) {
        return equals(x.doubleValue(), y.doubleValue(), tolerance);
    }

}
