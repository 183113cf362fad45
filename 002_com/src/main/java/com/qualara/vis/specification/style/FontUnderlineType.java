package com.qualara.vis.specification.style;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Specifies font underline.
 */

public class FontUnderlineType extends EnumeratedType {

    /** Underlined font. */
    public static final FontUnderlineType UNDERLINE = new FontUnderlineType("underline");
    /**
     * Explicit "none" value, so absence of an underline can be stated rather than left unset.
     */
    public static final FontUnderlineType NONE = new FontUnderlineType("none");

    private FontUnderlineType(String name) {
	super(name);
    }

    public static boolean contains(String name) {
        return EnumeratedType.contains(FontUnderlineType.class, name);
    }

    /**
     * EnumeratedType.get is given this class, so it returns one of these constants.
     */
    public static FontUnderlineType get(String name) {
        return EnumeratedType.get(name, FontUnderlineType.class);
    }

}
