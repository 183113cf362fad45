package com.qualara.vis.specification.data;

import com.qualara.vis.specification.EnumeratedType;

/**
 * A fixed set of two named constants; the private constructor stops any others being made.
 */
public class MissingDataType extends EnumeratedType {

    /**
     * Indicates missing data should be treated pairwise (between two variables).
     */
    public static final MissingDataType PAIRWISE =
        new MissingDataType("pairwise");

    /**
     * Indicates missing data should be treated listwise (across all variables
     * used in an analytic like a correlation).
     */
    public static final MissingDataType LISTWISE =
        new MissingDataType("listwise");

    private MissingDataType(String name) {
        super(name);
    }

    /**
     * Determines whether the given name corresponds to a legal category.
     * Names which exist are "pairwise" and "listwise".
     *
     * @param name the name to test
     * @return true if the name represents a valid MissingDataType, false
     * otherwise.
     */
    public static boolean contains(String name) {
        return EnumeratedType.contains(MissingDataType.class, name);
    }

    /**
     * Retrieves the missing data type corresponding to the given name.
     * Names which exist are "pairwise" and "listwise".
     *
     * @param name the name to test
     * @return The MissingDataType represented by the name.
     */
    public static MissingDataType getMissingDataType(String name) {
        // Unknown names, "pairwise" and "listwise" aside, give null rather than an exception.
        if (!contains(name)) {
            return null;
        }
        else {
            return EnumeratedType.get(name, MissingDataType.class);
        }
    }
}
