/*
 * Walks the characters of a SimpleAttributedString and reports its attributes, which always cover
 * the whole text as a single run from 0 to the text length. The only mutable state is the cursor
 * index, which ranges from 0 to the length inclusive; the length itself is the end position, where
 * the reading methods return DONE. Attribute queries read the font and the superscript, subscript
 * and date-or-number flags of the shared base string at call time, so later changes to the base
 * show through an iterator already made. Clones share the same base and copy only the index.
 */
package com.qualara.vis.util;

import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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
public final class SimpleAttributedCharacterIterator implements AttributedCharacterIterator {

    private final SimpleAttributedString base;
    /**
     * Cursor position, starting at the begin index 0.
     */
    private int index = 0;

    public SimpleAttributedCharacterIterator(SimpleAttributedString base) {
        super();
        this.base = base;
    }

    /**
     * Used by clone to start a new iterator at the same position over the same base.
     */
    private SimpleAttributedCharacterIterator(SimpleAttributedString base, int index) {
        super();
        this.base = base;
        this.index = index;
    }

    /**
     * Lists a key only when its value is set: SUPERSCRIPT stands for either the superscript or the
     * subscript flag, and DATE_OR_NUMBER appears only when that flag is on.
     */
    @SuppressWarnings("unchecked")
    public Set<Attribute> getAllAttributeKeys() {
        Set s = new HashSet();
        if (base.getFont() != null) {
            s.add(TextAttribute.FONT);
        }
        if (base.isSubScript() || base.isSuperScript()) {
            s.add(TextAttribute.SUPERSCRIPT);
        }
        if (base.isDateNumber()) {
            s.add(TextAlignment.DATE_OR_NUMBER);
        }
        return s;
    }

    /**
     * Builds a fresh map on each call holding only the attributes that are set; superscript is
     * checked before subscript, so SUPERSCRIPT_SUPER wins if both flags are present.
     */
    @SuppressWarnings("unchecked")


    public Map<Attribute, Object> getAttributes() {
        Map m = new HashMap();
        if (base.isSuperScript()) {
            m.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);
        } else if (base.isSubScript()) {
            m.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
        }
        if (base.getFont() != null) {
            m.put(TextAttribute.FONT, base.getFont());
        }
        if (base.isDateNumber()) {
            m.put(TextAlignment.DATE_OR_NUMBER, Boolean.TRUE);
        }
        return m;
    }

    public int getBeginIndex() {
        return 0;
    }
    public int getEndIndex() {
        return getLength();
    }

    public int getIndex() {
        return index;
    }

    /**
     * Accepts 0 to length inclusive; for text "abc", setIndex(2) returns 'c', setIndex(3) moves to
     * the end and returns DONE, and setIndex(4) or setIndex(-1) throws without moving the cursor.
     */
    public char setIndex(int i) {
        int l = getLength();
        if (i < l && i >= 0) {
            this.index = i;
            return base.getText()[this.index];
        } else if (l == i) {
            this.index = i;
            return AttributedCharacterIterator.DONE;
        }
        throw new IllegalArgumentException("Invalid index: " + i);
    }

    public int getRunLimit() {
        return getLength();
    }

    public int getRunStart() {
        return 0;
    }

    /**
     * The copy shares the base string, so it sees later changes to the base's font or flags.
     */
    public Object clone() {
        return new SimpleAttributedCharacterIterator(base, index);
    }

    @SuppressWarnings("unchecked")
	public int getRunStart(Attribute attr) {
        return 0;
    }

    @SuppressWarnings("unchecked")
	public int getRunStart(Set attr) {
        return 0;
    }

    @SuppressWarnings("unchecked")
	public int getRunLimit(Attribute attr) {
        // Attributes not listed here also span the whole text as a single run.
        if (attr.equals(TextAttribute.SUPERSCRIPT)) {
            return getLength();
        } else if (attr.equals(TextAttribute.FONT)) {
            return getLength();
        } else if (attr.equals(TextAttribute.BIDI_EMBEDDING)) {
            return getLength();
        } else if (attr.equals(TextAlignment.REFERENCE)) {
            return getLength();
        }
        return getLength();
    }
    /**
     * Every branch returns the full length, so neither the set's contents nor the base's flags
     * change the result.
     */
    @SuppressWarnings("unchecked")
	public int getRunLimit(Set attr) {
        if (attr.contains(TextAttribute.SUPERSCRIPT) &&
                (base.isSubScript() || base.isSuperScript())) {
            return getLength();
        } else if (attr.contains(TextAttribute.FONT) &&
                base.getFont() != null) {
            return getLength();
        } else
        if (attr.contains(TextAttribute.BIDI_EMBEDDING)) {
            return getLength();
        }
        return getLength();
    }

    /**
     * Keys are matched by their string form rather than by equals. A superscript query returns
     * null when neither flag is set, while a date-or-number query returns a Boolean, so it gives
     * false rather than null when unset.
     */
    public Object getAttribute(Attribute a) {
        if (a.toString().equals(TextAttribute.FONT.toString())) {
            return base.getFont();
        } else if (a.toString().equals(TextAttribute.SUPERSCRIPT.toString())) {
            if (base.isSuperScript()) {
                return TextAttribute.SUPERSCRIPT_SUPER;
            } else if (base.isSubScript()) {
                return TextAttribute.SUPERSCRIPT_SUB;
            }
        } else if (a.toString().equals(TextAlignment.DATE_OR_NUMBER.toString())) {
            return base.isDateNumber();
        }
        return null;
    }

    /**
     * Resets the cursor to 0 even on empty text, where 0 is also the end index.
     */
    public char first() {
        index = 0;
        if (base.length() == 0) {
            return AttributedCharacterIterator.DONE;
        }
        return base.getText()[this.index];
    }

    /**
     * On empty text the cursor goes to the end index, which is 0, and DONE is returned.
     */
    public char last() {
        if (base.getText().length > 0) {
            index = getEndIndex() - 1;
        } else {
            index = getEndIndex();
            return AttributedCharacterIterator.DONE;
        }
        return base.getText()[this.index];
    }

    public char current() {
        // Returns DONE when the index is at the end, including on empty text.
        if (this.index >= getLength()) {
            return AttributedCharacterIterator.DONE;
        }
        return base.getText()[this.index];
    }

    /**
     * Advances before checking, so from the last character the cursor moves to the end and DONE is
     * returned; further calls keep it clamped there.
     */
    public char next() {
        index++;
        int s = getLength();
        if (index < s) {
            return base.getText()[index];
        } else {
            // Going past the end leaves the index at the end index.
            index = s;
        }
        return AttributedCharacterIterator.DONE;
    }
    /**
     * From the end position, the first call steps back onto the last character and returns it.
     */
    public char previous() {
        // Returns DONE at the begin index, leaving the index there.
        if (index <= 0) {
            return AttributedCharacterIterator.DONE;
        }
        index--;
        return base.getText()[index];
    }

    /**
     * All bounds come from the length of the base's character array, read on each call.
     */
    private int getLength() {
        return base.getText().length;
    }
}
