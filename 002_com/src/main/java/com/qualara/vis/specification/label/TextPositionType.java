/*
 * Type-safe enumeration of text positions: superscript, subscript and normal. The private
 * constructor means these three constants are its only instances, and contains hands this class to
 * the inherited check.
 */
package com.qualara.vis.specification.label;

import com.qualara.vis.specification.EnumeratedType;

public class TextPositionType extends EnumeratedType {

    public static final TextPositionType SUPERSCRIPT =
        new TextPositionType("superscript");
    public static final TextPositionType SUBSCRIPT = new TextPositionType("subscript");
    public static final TextPositionType NORMAL = new TextPositionType("normal");
 
    public static boolean contains(String string) {
        return contains(TextPositionType.class, string);
    }

    private TextPositionType(String s) {
        super(s);
    }
}
