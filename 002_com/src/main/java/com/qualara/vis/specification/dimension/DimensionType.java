package com.qualara.vis.specification.dimension;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Enumerated type that identifies the type of a dimension.
 */

public class DimensionType extends EnumeratedType {

    /**
     * Dimension type X
     */
    public static final DimensionType X = new DimensionType("x");
    /**
     * Dimension type Y
     */
    public static final DimensionType Y = new DimensionType("y");

    /**
     * Dimension type Z.
     */
    public static final DimensionType Z = new DimensionType("z");

    /**
     * Constructor
     *
     * @param name a dimension type name.
     */
    private DimensionType(String name) {
        super(name);
    }

    /**
     * The position of the dimension in its coordinates: 0 for x, 1 for y and 2 for z.
     *
     * @return the index
     */
    public int getIndex() {
        return this == X ? 0 : this == Y ? 1 : 2;
    }

    /**
     * Retrieve an enum based on the type name
     *
     * @param typeName name of the enum
     * @return type an enum
     */
    public static DimensionType get(String typeName) {
        // Returns the shared instance registered under this name, so results can be compared by
        // identity.
        return EnumeratedType.get(typeName, DimensionType.class);
    }

    /**
     * Determine if a name is part of the enumeration
     *
     * @param typeName name of the resulting enum
     * @return true if part of the enumeration
     */
    public static boolean contains(String typeName) {
        // Lets callers check a name before calling get with it.
        return EnumeratedType.contains(DimensionType.class, typeName);
    }

}
