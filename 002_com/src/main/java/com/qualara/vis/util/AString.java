/*
 * Wraps AttributedString and keeps the plain text beside it, which backs length, toString and
 * equals. Whenever a Font carrying an UNDERLINE setting is added as an attribute, UNDERLINE is
 * also applied over the same range, so code reading run attributes sees the underline directly.
 * The static concat builds one AString from a mixed list of Strings and AStrings. It joins the
 * text, remembers each styled piece's span, sets the optional base font across everything, then
 * lays each piece's attributes over its span. equals and getFont read attributes at the first
 * character only.
 */
package com.qualara.vis.util;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link AttributedString} subclass that provides public access to the {@link #length} method.
 */
public class AString extends AttributedString {

  /**
   * Items must be String or AString; anything else fails the cast. Only the attributes at a
   * piece's first character are recorded, and they are then spread over the whole piece. Example:
   * ["ab", AString "cd" in red] gives "abcd" with red on range {2,4}.
   */
  public static AString concat(List acis, Font font) {
    StringBuilder s = new StringBuilder();
    Map attributes = new HashMap();
    for (Iterator iterator = acis.iterator(); iterator.hasNext();) {
      Object o = iterator.next();
      if (o instanceof String) {
        s.append(((String) o));
      } else {
        AString aString = (AString) o;
        s.append(aString.toString());
        Map attrs = aString.getAttributes();
        if ((aString.length() > 0) && (attrs.size() > 0)) {
          attributes.put(new int[]{s.length() - aString.length(), s.length()}, attrs);
        }
      }
    }

    AString result = new AString(s.toString());
    if (font != null) {
      // The font goes on first, so a piece's own FONT, applied in the loop below, replaces it
      // within that piece's span.
      result.addAttribute(TextAttribute.FONT, font);
    }

    for (Iterator iterator = attributes.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry entry = (Map.Entry) iterator.next();
      int[] range = (int[]) entry.getKey();
      Map attrs = (Map) entry.getValue();
      result.addAttributes(attrs, range[0], range[1]);
    }

    return result;
  }

  private final String text;

  public AString(String text) {
    super(text);
    this.text = text;
  }

  /**
   * Makes an AString holding the given text and no attributes.
   */
  public static AString getInstance(String text) {
    return new AString(text);
  }

  public AString(String text, Map attributes) {
    super(text, attributes);
    this.text = text;
  }

  public AttributedCharacterIterator getIterator() {
    return super.getIterator();
  }

  public void addAttribute(AttributedCharacterIterator.Attribute attribute, Object value) {
    // AttributedString rejects adding an attribute to empty text, so empty strings are skipped.
    if (length() == 0) {
      return;
    }

    super.addAttribute(attribute, value);

    //  forcibly add underline as an attr for this run
    if ((attribute == TextAttribute.FONT) && (value instanceof Font)) {
      Font font = (Font) value;
      if (font.getAttributes().containsKey(TextAttribute.UNDERLINE)) {
        // The recursive call passes UNDERLINE, not FONT, so it cannot recurse again.
        addAttribute(TextAttribute.UNDERLINE, font.getAttributes().get(TextAttribute.UNDERLINE));
      }
    }
  }

  public void addAttribute(AttributedCharacterIterator.Attribute attribute, Object value, int beginIndex, int endIndex) {
    // An empty range is skipped because the superclass throws when beginIndex equals endIndex.
    if (beginIndex == endIndex) {
      return;
    }

    super.addAttribute(attribute, value, beginIndex, endIndex);

    //  forcibly add underline as an attr for this run
    if ((attribute == TextAttribute.FONT) && (value instanceof Font)) {
      Font font = (Font) value;
      if (font.getAttributes().containsKey(TextAttribute.UNDERLINE)) {
        addAttribute(TextAttribute.UNDERLINE, font.getAttributes().get(TextAttribute.UNDERLINE), beginIndex, endIndex);
      }
    }
  }

  public void addAttributes(Map attributes, int beginIndex, int endIndex) {
    if (beginIndex == endIndex) {
      return;
    }

    super.addAttributes(attributes, beginIndex, endIndex);

    //  forcibly add underline as an attr for this run
    for (Iterator iterator = attributes.keySet().iterator(); iterator.hasNext();) {
      Object attribute = iterator.next();
      if (attribute == TextAttribute.FONT) {
        Object value = attributes.get(attribute);
        if (value instanceof Font) {
          Font font = (Font) value;
          if (font.getAttributes().containsKey(TextAttribute.UNDERLINE)) {
            addAttribute(TextAttribute.UNDERLINE, font.getAttributes().get(TextAttribute.UNDERLINE), beginIndex, endIndex);
          }
        }

      }
    }
  }

  public int length() {
    return text.length();
  }

  public String toString() {
    return text;
  }

  /**
   * Returns the attributes at index 0 only; later runs are not seen.
   */
  private Map getAttributes() {
    return getIterator().getAttributes();
  }

  public boolean equals(Object obj) {
    if (obj instanceof AString) {
      AString other = (AString) obj;
      return text.equals(other.text) && getAttributes().equals(other.getAttributes());
    }
    return false;
  }

  public void setFont(Font font) {
    assert font != null;
    addAttribute(TextAttribute.FONT, font);
  }

  public Font getFont() {
    return (Font) getAttributes().get(TextAttribute.FONT);
  }

}
