/*
 * Defines the font style values italic and regular. The constructor is private, so these two
 * constants are the only instances, and contains checks a name against them.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Specifies a font style.
 *
 */

public class FontStyleType extends EnumeratedType {

    /** Italic font. */
    public static final FontStyleType ITALIC = new FontStyleType("italic");

    /** No special style. */
    public static final FontStyleType REGULAR = new FontStyleType("regular");

    private FontStyleType(String name) {
	super(name);
    }

    /**
     * Delegates the lookup to EnumeratedType, keyed by this class and the name.
     */
    public static boolean contains(String name) {
        return EnumeratedType.contains(FontStyleType.class, name);
    }

}
