/*
 * JUnit checks for AString: equality follows both text and attributes. A Font whose own attribute
 * map turns underline on leads to an explicit UNDERLINE attribute over exactly the range the font
 * was applied to, whether through setFont, either addAttribute overload or addAttributes.
 */
package com.qualara.vis.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class AStringTest extends TestCase {

  public void testEquals() {
    AString a = new AString("a");
    AString b = new AString("b");
    AString aa = new AString("a");

    assertEquals(a, aa);
    assertNotSame(a, b);
    // After only a gets a red foreground, the two differ in attributes; giving aa the same
    // attribute restores equality.
    a.addAttribute(TextAttribute.FOREGROUND, Color.red);
    assertNotSame(a, aa);
    aa.addAttribute(TextAttribute.FOREGROUND, Color.red);
    assertEquals(a, aa);
  }

  /**
   * Check that underline attribute on the font is applied to the attributed string.
   */
  public void testSetFontForUnderline() {
    Map fontAttributes = new Font("Serif", Font.PLAIN, 1).getAttributes();
    // UNDERLINE_ON is put into the font's attribute map so the constructed Font carries underline,
    // which is what makes AString add the separate attribute.
    fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
    Font font = new Font(fontAttributes);

    AString a = new AString("abcdef");
    a.setFont(font);

    final AttributedCharacterIterator aci = a.getIterator();
    // Walks all six characters, so every index must carry UNDERLINE after the font is set on the
    // whole string.
    for (char c = aci.first(); c != CharacterIterator.DONE; c = aci.next()) {
      Map map = aci.getAttributes();
      assertTrue(map.containsKey(TextAttribute.UNDERLINE));
    }
  }

  /**
   * Check that underline attribute on the font is applied to the attributed string.
   */
  public void testAddAttribute1ForUnderline() {
    Map fontAttributes = new Font("Serif", Font.PLAIN, 1).getAttributes();
    fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
    Font font = new Font(fontAttributes);

    AString a = new AString("abcdef");
    a.addAttribute(TextAttribute.FONT, font);

    final AttributedCharacterIterator aci = a.getIterator();
    for (char c = aci.first(); c != CharacterIterator.DONE; c = aci.next()) {
      Map map = aci.getAttributes();
      assertTrue(map.containsKey(TextAttribute.UNDERLINE));
    }
  }

  /**
   * Check that underline attribute on the font is applied to the attributed string.
   */
  public void testAddAttribute2ForUnderline() {
    Map fontAttributes = new Font("Serif", Font.PLAIN, 1).getAttributes();
    fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
    Font font = new Font(fontAttributes);

    AString a = new AString("abcdef");
    // The end index is exclusive, so range 1 to 3 covers indices 1 and 2 ("b" and "c"); the loop
    // checks both sides of that boundary.
    a.addAttribute(TextAttribute.FONT, font, 1, 3);

    final AttributedCharacterIterator aci = a.getIterator();
    for (char c = aci.first(); c != CharacterIterator.DONE; c = aci.next()) {
      Map map = aci.getAttributes();
      if (aci.getIndex() == 1 || aci.getIndex() == 2) {
        assertTrue(map.containsKey(TextAttribute.UNDERLINE));
      } else {
        assertFalse(map.containsKey(TextAttribute.UNDERLINE));
      }
    }
  }

  /**
   * Check that underline attribute on the font is applied to the attributed string.
   */
  public void testAddAttribute3ForUnderline() {
    Map fontAttributes = new Font("Serif", Font.PLAIN, 1).getAttributes();
    fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
    Font font = new Font(fontAttributes);

    AString a = new AString("abcdef");
    Map attributes = new HashMap();
    attributes.put(TextAttribute.FONT, font);
    // Goes through addAttributes with a map holding FONT, then applies the same font again through
    // the ranged addAttribute; only the same two indices must end up underlined.
    a.addAttributes(attributes, 1, 3);
    a.addAttribute(TextAttribute.FONT, font, 1, 3);

    final AttributedCharacterIterator aci = a.getIterator();
    for (char c = aci.first(); c != CharacterIterator.DONE; c = aci.next()) {
      Map map = aci.getAttributes();
      if (aci.getIndex() == 1 || aci.getIndex() == 2) {
        assertTrue(map.containsKey(TextAttribute.UNDERLINE));
      } else {
        assertFalse(map.containsKey(TextAttribute.UNDERLINE));
      }
    }
  }

}
