/*
 * Type-safe enumeration of two anchor values, southwest and center. The private constructor keeps
 * these the only instances, and contains delegates with this class.
 */
package com.qualara.vis.specification.layout;

import com.qualara.vis.specification.EnumeratedType;

// This class is a ``type'' safe enumeration pattern.
public class AnchorType extends EnumeratedType {

    public static final AnchorType SOUTHWEST =
        new AnchorType("southwest");
    public static final AnchorType CENTER =
        new AnchorType("center");

    public static boolean contains(String string) {
        return contains(AnchorType.class, string);
    }

    private AnchorType(String s) {
        super(s);
    }
}
