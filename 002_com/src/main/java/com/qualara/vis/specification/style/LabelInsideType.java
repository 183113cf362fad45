package com.qualara.vis.specification.style;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Provides label inside options.
 *
 */

public class LabelInsideType extends EnumeratedType {

    /** Indicates that a label should always be inside a shape boundary. */
    public static final LabelInsideType TRUE = new LabelInsideType("true");

    /** Indicates that a label should always be outside a shape boundary. */
    public static final LabelInsideType FALSE = new LabelInsideType("false");

    /** Indicates that a label should preferably be inside a shape boundary. */
    public static final LabelInsideType PREFERRED = new LabelInsideType("preferred");

    /**
     * Names are the strings "true" and "false", not booleans, so a parsed attribute value must
     * match these exact strings.
     */
    private LabelInsideType(String name) {
	super(name);
    }


    /**
     * Returns true only for "true", "false" or "preferred".
     */
    public static boolean contains(String name) {
        return EnumeratedType.contains(LabelInsideType.class, name);
    }

}
