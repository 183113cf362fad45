package com.qualara.vis.specification.element;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Type of a break representation for boundary elements
 */
public final class BreakRepresentationType extends EnumeratedType {

    /** Break representation type: a gap between the two parts of the graphic element */
    public static final BreakRepresentationType GAP = new BreakRepresentationType("gap");

    /** Break representation type: interpolate */
    public static final BreakRepresentationType INTERPOLATE = new BreakRepresentationType("interpolate");

    /** Break representation type: wings */
    public static final BreakRepresentationType WINGS = new BreakRepresentationType("wings");

    /**
     * The constructor is private, so the three constants are the only instances.
     */
    private BreakRepresentationType(String name) {
        super(name);
    }

    /**
     * Resolves a stored name to one of the constants through the shared EnumeratedType registry.
     */
    public static BreakRepresentationType get(String str) {
        return get(str, BreakRepresentationType.class);
    }

    /**
     * Checks a name against this type's constants only, not against other enumerated types.
     */
    public static boolean contains(String name) {
        return contains(BreakRepresentationType.class, name);
    }

}
