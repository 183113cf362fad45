/*
 * Type-safe enumeration of the six parts that make up a location, each carrying two fixed flags.
 * LEFT, RIGHT and WIDTH are horizontal while TOP, BOTTOM and HEIGHT are not, and only WIDTH and
 * HEIGHT are extents. The flags are set once in the private constructor and read through
 * isHorizontal and isExtent.
 */
package com.qualara.vis.specification.layout;

import com.qualara.vis.specification.EnumeratedType;

// This class is a ``type'' safe enumeration pattern.
public final class LocationPartType extends EnumeratedType {

    public static final LocationPartType LEFT = new LocationPartType("left", true, false);
    public static final LocationPartType RIGHT = new LocationPartType("right", true, false);
    public static final LocationPartType WIDTH = new LocationPartType("width", true, true);
    public static final LocationPartType TOP = new LocationPartType("top", false, false);
    public static final LocationPartType BOTTOM = new LocationPartType("bottom", false, false);
    public static final LocationPartType HEIGHT = new LocationPartType("height", false, true);

    public static boolean contains(String string) {
        return contains(LocationPartType.class, string);
    }

    /**
     * Only the four non-extent parts have an opposite (LEFT with RIGHT, TOP with BOTTOM). WIDTH,
     * HEIGHT and null all return null, so callers must handle a null result.
     */
    public static LocationPartType opposite(LocationPartType part) {
        if(part == LEFT)return RIGHT;
        if(part == RIGHT)return LEFT;
        if(part == TOP)return BOTTOM;
        if(part == BOTTOM)return TOP;
        return null;
    }

    private LocationPartType(String s, boolean horiz, boolean extent) {
        super(s);
        horizontal = horiz;
        this.extent = extent;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public boolean isExtent() {
        return extent;
    }

    private final boolean horizontal;
    private final boolean extent;

}
