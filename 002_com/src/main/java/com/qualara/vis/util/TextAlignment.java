package com.qualara.vis.util;

import java.text.AttributedCharacterIterator;

/**
 * Represents the alignment of text. Is an enumerated type that includes
 * TextAlignment.LEFT, TextAlignment.CENTER, TextAlignment.RIGHT,
 * TextAlignment.DECIMAL and TextAlignment.MIXED.
 * Also includes a TextAlignment.DATE_OR_NUMBER attribute for the attributed character
 * iterator that allows a marker to be set on which characters represent numbers or dates,
 * and a TextAlignment.REFERENCE attribute.
 */
public final class TextAlignment {
    /**
     * LEFT, CENTER and RIGHT take 0, 1 and 2, while the two special modes take negative values, so
     * callers can tell them apart by sign.
     */
    public static final TextAlignment LEFT    = new TextAlignment("left",    0);
    public static final TextAlignment CENTER  = new TextAlignment("center",  1);
    public static final TextAlignment RIGHT   = new TextAlignment("right",   2);
    public static final TextAlignment DECIMAL = new TextAlignment("decimal", -1);
    public static final TextAlignment MIXED   = new TextAlignment("mixed",   -2);
    /**
     * Marks, on an attributed character iterator, which characters form a number or date.
     */
    public static final AttributedCharacterIterator.Attribute DATE_OR_NUMBER = new DateOrNumberAttribute();
    public static final AttributedCharacterIterator.Attribute REFERENCE = new IsReferenceAttribute();
    private final String name;
    private final int value;

    /**
     * Matches the lower-case names given to the constants, case-sensitively; any other string,
     * including null, returns null rather than a default.
     */
    public static TextAlignment get(String name) {
        if (LEFT.name.equals(name)) {
            return LEFT;
        }
        if (RIGHT.name.equals(name)) {
            return RIGHT;
        }
        if (CENTER.name.equals(name)) {
            return CENTER;
        }
        if (DECIMAL.name.equals(name)) {
            return DECIMAL;
        }
        if (MIXED.name.equals(name)) {
            return MIXED;
        }
        return null;
    }

    /**
     * Private, so the five constants are the only instances and identity comparison with == is
     * enough.
     */
    private TextAlignment(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String toString() {
        return name;
    }

    /**
     * Attribute keys compare by identity, so only the single shared instance in DATE_OR_NUMBER can
     * match.
     */
    private static final class DateOrNumberAttribute
            extends AttributedCharacterIterator.Attribute {

        private DateOrNumberAttribute() {
            super("dateOrNumber");
        }
    }

    private static final class IsReferenceAttribute
            extends AttributedCharacterIterator.Attribute {

        private IsReferenceAttribute() {
            super("reference");
        }
    }
}
