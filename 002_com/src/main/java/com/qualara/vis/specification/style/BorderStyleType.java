package com.qualara.vis.specification.style;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Specifies a border style.
 */

public class BorderStyleType extends EnumeratedType {

    /** No border */
    public static final BorderStyleType NONE = new BorderStyleType("none");

    /**
     * Border line of default weight and style.  For lines, this is the same as the <code>solid</code> weight.  For other
     * graphic marks such as bars, the definition of this may vary.
     */
    public static final BorderStyleType NORMAL = new BorderStyleType("normal");

    /**
     * Solid border line of unspecified width, beyond the normal lineweight that may be implied
     */
    public static final BorderStyleType SOLID = new BorderStyleType("solid");

    /**
     * Dashed border line of value stroke-width
     */
    public static final BorderStyleType DASHED = new BorderStyleType("dashed");

    /**
     * Border line of value stroke-width
     */
    public static final BorderStyleType THICK = new BorderStyleType("thick");

    /**
     * This is a thin border line.  For lines, this may be the same as the <code>solid</code> weight.  For other
     * graphic marks such as bars, the definition of this may vary.
     */
    public static final BorderStyleType THIN = new BorderStyleType("thin");

    /**
     * Double border line of unspecified thickness
     */
    public static final BorderStyleType DOUBLE = new BorderStyleType("double");

    /**
     * Private so the seven constants above are the only instances of this type.
     */
    private BorderStyleType(String name) {
        super(name);
    }


    /**
     * Tests a name against the values registered for this class, e.g. "dashed" is contained while
     * "DASHED" is matched only if EnumeratedType ignores case.
     */
    public static boolean contains(String name) {
        return EnumeratedType.contains(BorderStyleType.class, name);
    }


}
