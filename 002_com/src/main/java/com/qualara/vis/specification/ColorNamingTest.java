/*
 * Checks that colour lists written by ColorNaming read back as the same colours, and that null
 * input gives an empty string when writing and null when reading.
 */
package com.qualara.vis.specification;

import java.awt.Color;

import junit.framework.TestCase;

public class ColorNamingTest extends TestCase {


    public void testWriteColorArray() {
        Color[] c = { Color.red, Color.green, Color.blue, new Color(0x0c, 0xd7, 0x41)};
        assertEquals(ColorNaming.toString((Color[])null), "");
        // Color.green is (0, 255, 0), which the table names lime; the last colour has no name and
        // is written as hex.
        String expected = "red:lime:blue:#0cd741";
        assertEquals(expected, ColorNaming.toString(c));
    }

    public void testReadColorArray() {
        String s ="red:lime:blue:#0cd741";
        Color[] expected = { Color.red, Color.green, Color.blue, new Color(0x0c, 0xd7, 0x41)};
        Color[] c = ColorNaming.toColors(s);
        assertNull(ColorNaming.toColors(null));
        assertEquals(c.length, expected.length);
        for (int i = 0; i < c.length; i++) {
           assertEquals(c[i], expected[i]);
        }
    }

}
