package com.qualara.vis.specification.element;

import com.qualara.vis.specification.EnumeratedType;

/**
 * PositionModifierType defines the different modifier types for position
 * 
 * 
 */
public final class PositionModifierType extends EnumeratedType {


    /**
     * STACK - Stacks elements one upon the other (a in b)
     */
    public static final PositionModifierType STACK = new PositionModifierType("stack", true, null);

    /**
     * CENTER - Forces each element to be centered around ½ the total stack height (a not in b)
     */
    public static final PositionModifierType CENTER = new PositionModifierType("center", false, null);

    /**
     * STACK_INTERPOLATING - interpolates new points at zero crossings in the stack (a in b)
     * 
     * @see #STACK
     */
    public static final PositionModifierType STACK_INTERPOLATING = new PositionModifierType("stackInterpolating", true,
            null);

    /**
     * DODGE - Dodges the elements laterally
     */
    public static final PositionModifierType DODGE = new PositionModifierType("dodge", false, new Double(0.5));

    /**
     * PILE - Piles overlapping elements into equal piles along the horizontal middle of the element
     */
    public static final PositionModifierType PILE = new PositionModifierType("pile", false, new Double(0.0));

    /**
     * MINUS_INTERSECTION - Subtracts the intersection counts from each element.
     */
    public static final PositionModifierType MINUS_INTERSECTION = new PositionModifierType("minusIntersection", false,
            null);

    /**
     * SET_MISSINGS_TO_ZERO - Set missing values to zero instead of letting them break a stack or mark a counting
     * contribution as missing
     */
    public static final PositionModifierType SET_MISSINGS_TO_ZERO = new PositionModifierType("setMissingsToZero", false,
            null);

    /**
     * JITTER_JOINT_UNIFORM - Spreads elements using a jitter (draws from a uniform distribution randomly for x and y).
     */
    public static final PositionModifierType JITTER_JOINT_UNIFORM = new PositionModifierType("jitterJointUniform",
            false, null);

    /**
     * JITTER_JOINT_NORMAL - Spreads elements using a jitter (draws from a normal distribution randomly for x and y).
     */
    public static final PositionModifierType JITTER_JOINT_NORMAL = new PositionModifierType("jitterJointNormal", false,
            null);

    /**
     * JITTER_CONDITIONAL_NORMAL - Spreads element conditionally <b>to the data cell in which the element appears</b>
     * using a jitter (draws from a normal distribution randomly for x and y).
     * 
     * @see ConditionalModifierType
     */
    public static final PositionModifierType JITTER_CONDITIONAL_NORMAL = new PositionModifierType(
            "jitterConditionalNormal", false, null);

    /**
     * JITTER_CONDITIONAL_UNIFORM - Spreads element conditionally <b>to the normalized region in which the data cell
     * appears using a jitter (draws from a uniform distribution randomly for x and y). </b>
     * 
     * @see PositionModifierType#JITTER_CONDITIONAL_NORMAL
     */
    public static final PositionModifierType JITTER_CONDITIONAL_UNIFORM = new PositionModifierType(
            "jitterConditionalUniform", false, null);

    /**
     * No modifier: items are drawn where their values place them.
     */
    public static final PositionModifierType NONE = new PositionModifierType("none", false, null);

    /**
     * Stacks items so each stack is centered on the baseline.
     */
    public static final PositionModifierType CENTER_STACKED = new PositionModifierType("centerStacked", true, null);

    /**
     * Set only through the constructor. STACK, STACK_INTERPOLATING and CENTER_STACKED are the only
     * constants built with true.
     */
    private final boolean stacking;

    /**
     * Only DODGE (0.5) and PILE (0.0) are given a value. Every other constant holds null.
     */
    private final Double defaultLocation;


    /**
     * PositionModifierType private constructor
     * 
     * @param name The name of the element. This has to be a string.
     * 
     */
    private PositionModifierType(String name, boolean isStacking, Double defaultLocation) {
        // The name is the key that get and contains look up, so each constant's name must be
        // distinct within this type.
        super(name);
        this.stacking = isStacking;
        this.defaultLocation = defaultLocation;
    }


    /**
     * Returns whether this is a stacking modifier type
     * 
     * @return true if this is a stacking modifier type, false otherwise (default)
     */
    public boolean isStacking() {
        return stacking;
    }


    /**
     * Returns a PositionModifierType instance from a String
     * 
     * @param name The name of the modifier type
     * @return The PositionModifierType instance for the given name
     * 
     */
    public static PositionModifierType get(String name) {
        // Lookup is by the exact registered name, for example "stackInterpolating".
        return get(name, PositionModifierType.class);
    }


    /**
     * Returns whether a PositionModifierType with the given name exists
     * 
     * @param name The name of the modifier type
     * @return true if the modifier type is known
     */
    public static boolean contains(String name) {
        return EnumeratedType.contains(PositionModifierType.class, name);
    }


    /**
     * Returns the default location value, which is only meaningful/applicable for dodging ({@link #DODGE} modifiers and
     * pile modifiers ({@link #PILE}).
     * 
     * @return A double with the default location value
     */
    public Double getDefaultLocation() {
        // May be null. Check for null before unboxing.
        return defaultLocation;
    }
}
