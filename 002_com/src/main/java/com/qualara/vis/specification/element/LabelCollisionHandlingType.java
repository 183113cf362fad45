package com.qualara.vis.specification.element;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Type of collision handling for the labels of an element.
 */
public class LabelCollisionHandlingType extends EnumeratedType {

    /** No labels are plotted at all (although they may be specified in the element) */
    public static final LabelCollisionHandlingType NONE = new LabelCollisionHandlingType("none");

    /** 'Random' labels are rendered independent of any overlapping labels */
    public static final LabelCollisionHandlingType BASIC = new LabelCollisionHandlingType("basic");

    /** Labels are rendered in an order that allow to render the most labels */
    public static final LabelCollisionHandlingType NORMAL = new LabelCollisionHandlingType("normal");

    /** Fast collision handling */
    public static final LabelCollisionHandlingType FAST = new LabelCollisionHandlingType("fast");

    /** Labels are rendered in an order that allows to render the most labels, but attempting to give best label placement */
    public static final LabelCollisionHandlingType QUALITY = new LabelCollisionHandlingType("quality");

    /** 'Quality' with grid search over a limited range of further positions */
    public static final LabelCollisionHandlingType EXTREME = new LabelCollisionHandlingType("extreme");

    /** Labels outside the element */
    public static final LabelCollisionHandlingType OUTSIDE = new LabelCollisionHandlingType("outside");

    /** Labels inside the element */
    public static final LabelCollisionHandlingType INSIDE = new LabelCollisionHandlingType("inside");
    /** Labels are moved inside their items, so none sticks out. */
    public static final LabelCollisionHandlingType ENSURE_INSIDE = new LabelCollisionHandlingType("ensureInside");

    /**
     * The constructor is private, so the eight constants listed are the only values.
     */
    private LabelCollisionHandlingType(String name) {
        super(name);
    }

    /**
     * Resolves a stored name to one of the constants through the shared EnumeratedType registry.
     */
    public static LabelCollisionHandlingType get(String str) {
        return get(str, LabelCollisionHandlingType.class);
    }

    /**
     * Checks a name only against this type's constants.
     */
    public static boolean contains(String name) {
        return contains(LabelCollisionHandlingType.class, name);
    }
}
