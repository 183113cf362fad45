package com.qualara.vis.specification.style;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Specifies the visual cues to use when a line has missing values.
 */

public class LineMissingValuesOptionType extends EnumeratedType {

    /** Draw a line directly across the missing value connecting non-missing data on either side. */
    public static final LineMissingValuesOptionType INTERPOLATE = new LineMissingValuesOptionType("interpolated");

    /** Leave a gap at the missing value, presenting an obvious visual break in the trend line. */
    public static final LineMissingValuesOptionType GAP = new LineMissingValuesOptionType("gap");

    /** Provide a "wing" at each end of the gap to suggest that the line ends at these locations. */
    public static final LineMissingValuesOptionType WINGS = new LineMissingValuesOptionType("wings");

    /**
     * Note that INTERPOLATE is registered under "interpolated", so lookups must use that spelling,
     * not the constant name.
     */
    private LineMissingValuesOptionType(String name) {
	super(name);
    }

    /**
     * Gets the enumerated value with the given name.
     *
     * @param  value     The name of the enumerated value.
     *
     * @return           The corresponding enumerated value.
     */
    public static LineMissingValuesOptionType get(String value) {
        // Pass "interpolated", "gap" or "wings".
        return EnumeratedType.get(value, LineMissingValuesOptionType.class);
    }

    /**
     * Uses the registered names, so "interpolate" is not contained.
     */
    public static boolean contains(String name) {
        return EnumeratedType.contains(LineMissingValuesOptionType.class, name);
    }

}
