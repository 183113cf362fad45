/*
 * Defines the font weight values bold and regular. The constructor is private, so these two
 * constants are the only instances, and contains checks a name against them.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Specifies a font weight.
 *
 */

public class FontWeightType extends EnumeratedType {

    /** Bold font. */
    public static final FontWeightType BOLD = new FontWeightType("bold");

    /** No special style. */
    public static final FontWeightType REGULAR = new FontWeightType("regular");

    private FontWeightType(String name) {
	super(name);
    }

    /**
     * Delegates the lookup to EnumeratedType, keyed by this class and the name.
     */
    public static boolean contains(String name) {
        return EnumeratedType.contains(FontWeightType.class, name);
    }

}
