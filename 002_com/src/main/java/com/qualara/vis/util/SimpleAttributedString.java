/*
 * Stores a string as a character array with one font and a set of bit flags, all of which apply to
 * the whole text, and exposes it through the AString operations. Attribute calls map each
 * supported attribute to either the font or a flag and ignore any index range they are given. The
 * iterator from getIterator reads this object's font and flags directly, and estimateSize measures
 * single-line text through that iterator. Instances come only from the two make factories, which
 * start with no flags set.
 */
package com.qualara.vis.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.util.Map;

@Copyright("\r\n\r\n" +
        "Licensed Materials - Property of Example Vendor\r\n" +
        "\r\n" +
        "Example Vendor Products: Visualization Platform\r\n" +
        "\r\n" +
        "(C) Copyright Example Vendor 2003, 2011\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n" +
        "\r\n")
final class SimpleAttributedString extends AString {
    /**
     * Flag bits held in type; each has its own bit, so they combine without overlap, and the
     * setters keep superscript and subscript exclusive.
     */
    private static final byte NONE = 0b00;
    private static final byte SUPERSCRIPT = 0b01;
    private static final byte SUBSCRIPT = 0b10;
    private static final byte NUMBER_OR_DATE = 0b100;

    /**
     * Character content, fixed at construction; getText hands out this array itself.
     */
    private final char[] text;
    private byte type;
    private Font font;

    public static SimpleAttributedString make(String s) {
        return new SimpleAttributedString(s, null, NONE);
    }

    public static SimpleAttributedString make(String s, Font font) {
        return new SimpleAttributedString(s, font, NONE);
    }

    private SimpleAttributedString(String text, Font font, byte type) {
        this.text = text.toCharArray();
        this.font = font;
        this.type = type;
    }


    @Override
    public AttributedCharacterIterator getIterator() {
        return new SimpleAttributedCharacterIterator(this);
    }

    @Override
    public Font getFont() {
        return font;
    }

    @Override
    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * Return the font at location 0.
     *
     * @return the first font.
     */
    @Override
    public Font getMaximumFont() {
        return font;
    }

    public boolean isDateNumber() {
        return (type & NUMBER_OR_DATE) > 0;
    }

    public boolean isSubScript() {
        return (type & SUBSCRIPT) > 0;
    }

    public boolean isSuperScript() {
        return (type & SUPERSCRIPT) > 0;
    }

    public char[] getText() {
        return text;
    }

    @Override
    public String toString() {
        return new String(text);
    }

    @Override
    public void addAttribute(
            AttributedCharacterIterator.Attribute attribute,
            Object value) {
        // SUPERSCRIPT only sets a flag for the SUB or SUPER value; any other value falls through
        // to the final branch and throws. A FONT value must be a Font or null, or the cast throws.
        if (attribute.equals(TextAttribute.SUPERSCRIPT) &&
                TextAttribute.SUPERSCRIPT_SUB.equals(value)) {
            setSubScript();
        } else if (attribute.equals(TextAttribute.SUPERSCRIPT) &&
                TextAttribute.SUPERSCRIPT_SUPER.equals(value)) {
            setSuperScript();
        } else if (attribute.equals(TextAttribute.FONT)) {
            setFont((Font) value);
        } else if (attribute.equals(TextAlignment.DATE_OR_NUMBER)) {
            setDateOrNumber();
        } else {
            throw new IllegalArgumentException("Cannot handle attribute: "
                    + attribute);
        }
    }

    /**
     * The range is ignored; the attribute applies to the whole string.
     */
    @Override
    public void addAttribute(AttributedCharacterIterator.Attribute attribute,
            Object value, int beginIndex, int endIndex) {
        addAttribute(attribute, value);
    }

    /**
     * Keys are applied one at a time in the key set's order, so if one throws, the earlier ones
     * stay applied. The range is ignored.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void addAttributes(Map attributes, int beginIndex, int endIndex) {
        AttributedCharacterIterator.Attribute[] keys = (AttributedCharacterIterator.Attribute[]) attributes.keySet().toArray(
                new AttributedCharacterIterator.Attribute[attributes.size()]);
        for (AttributedCharacterIterator.Attribute key : keys) {
        	addAttribute(key, attributes.get(key));
        }
    }

    @Override
    public void addRunFont(Font font) {
        addAttribute(TextAttribute.FONT, font);
    }

    /**
     * Color is not supported, so this always throws.
     */
    @Override
    public void addRunFontColor(Color color) {
        throw new IllegalArgumentException("Cannot handle attribute");
    }

    @Override
    public boolean containsNewLine() {
        for (char t : text) {
            if (t == '\n')
                return true;
        }
        return false;
    }

    /**
     * Uses the string's own font when set, otherwise defaultFont; both dimensions are rounded up
     * to whole pixels.
     */
    @Override
    public Dimension estimateSize(Font defaultFont, FontRenderContext frc) {
        Font f = (font == null) ? defaultFont : font;
        // Text with newlines is measured line by line without the attribute iterator, so
        // superscript and subscript do not affect the size.
        if (containsNewLine()) {
            int beginIndex = 0, limit;
            double advance = 0, height = 0;

            // Each pass measures one line, sums the heights and keeps the widest width. For
            // "ab\ncd" the passes cover 0-2 and 3-5; for "ab\n" a second pass covers the empty
            // range 3-3 and adds its height too, then stops because limit equals the length.
            do {
                limit = beginIndex;
                while (limit < text.length && text[limit] != '\n')
                    limit++;

                Rectangle2D rect = f.getStringBounds(text, beginIndex,
                        limit, frc);
                advance = Math.max(advance, rect.getWidth());
                height += rect.getHeight();
                beginIndex = limit + 1;
            } while (limit < text.length);
            return new Dimension((int) Math.ceil(advance),
                    (int) Math.ceil(height));

        } else {
            // Measuring through the iterator passes the font and superscript attributes to the
            // measurement.
            Rectangle2D rect = f.getStringBounds(getIterator(), 0, text.length, frc);
            return new Dimension((int) Math.ceil(rect.getWidth()),
                    (int) Math.ceil(rect.getHeight()));
        }
    }

    @Override
    public int length() {
        return text.length;
    }

    @Override
    public void setDateOrNumber() {
        // Keeps the current superscript and subscript state and adds the date-or-number bit.
        setType(isSuperScript(), isSubScript(), true);
    }

    /**
     * Clears superscript if it was set; the date-or-number bit is kept.
     */
    public void setSubScript() {
        setType(false, true, isDateNumber());
    }

    public void setSuperScript() {
        setType(true, false, isDateNumber());
    }

    /**
     * Rebuilds type from scratch; since the bits are distinct, adding them acts like OR, so
     * superscript plus date-or-number gives 0b101.
     */
    private void setType(boolean superScript, boolean subScript,
            boolean dateNumber) {
        type = NONE;
        if (superScript)
            type += SUPERSCRIPT;
        if (subScript)
            type += SUBSCRIPT;
        if (dateNumber)
            type += NUMBER_OR_DATE;
    }
}
