/*
 * Defines a closed set of three augment values, "zero", "missing" and "none", as singleton
 * EnumeratedType instances.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

public final class AugmentType extends EnumeratedType
{
    public static final AugmentType ZERO = new AugmentType("zero");
    public static final AugmentType MISSING = new AugmentType("missing");
    public static final AugmentType NONE = new AugmentType("none");


    /**
     * Private, so the three constants are the only instances.
     */
    private AugmentType(String name)
    {
        super(name);
    }


    /**
     * Reports whether the given name matches one of this class's constants, using EnumeratedType's
     * lookup.
     */
    public static boolean contains(String name)
    {
        return EnumeratedType.contains(AugmentType.class, name);
    }
}
