/*
 * Converts between java.awt.Color values and text: names from a fixed table, #-prefixed hex codes,
 * and colon-separated lists of either. Reading tries the table first and falls back to hex
 * parsing. Writing searches the table for an equal colour and falls back to a lowercase #rrggbb
 * code. The list methods only split or join on ':' and hand each item to the single-colour
 * methods. The table is filled once in the static initializer and only read afterwards;
 * getComponent separately exposes a colour's hue, saturation or brightness.
 */
package com.qualara.vis.specification;

import com.qualara.vis.specification.aesthetic.ColorComponentType;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class ColorNaming {

    /**
     * Maps each lower-case name to its colour; keys must be lower case because toColor lowercases
     * its input before the lookup. Several names share one colour (aqua and cyan, fuchsia and
     * magenta, the gray and grey spellings), so a reverse lookup for such a colour can return
     * either name.
     */
    private static final Map cssColors = new HashMap();

    static {
        cssColors.put("aliceblue", new Color(0xF0,0xF8,0xFF));
        cssColors.put("antiquewhite", new Color(0xFA,0xEB,0xD7));
        cssColors.put("aqua", new Color(0x00,0xFF,0xFF));
        cssColors.put("aquamarine", new Color(0x7F,0xFF,0xD4));
        cssColors.put("azure", new Color(0xF0,0xFF,0xFF));
        cssColors.put("beige", new Color(0xF5,0xF5,0xDC));
        cssColors.put("bisque", new Color(0xFF,0xE4,0xC4));
        cssColors.put("black", new Color(0x00,0x00,0x00));
        cssColors.put("blanchedalmond", new Color(0xFF,0xEB,0xCD));
        cssColors.put("blue", new Color(0x00,0x00,0xFF));
        cssColors.put("blueviolet", new Color(0x8A,0x2B,0xE2));
        cssColors.put("brown", new Color(0xA5,0x2A,0x2A));
        cssColors.put("burlywood", new Color(0xDE,0xB8,0x87));
        cssColors.put("cadetblue", new Color(0x5F,0x9E,0xA0));
        cssColors.put("chartreuse", new Color(0x7F,0xFF,0x00));
        cssColors.put("chocolate", new Color(0xD2,0x69,0x1E));
        cssColors.put("coral", new Color(0xFF,0x7F,0x50));
        cssColors.put("cornflowerblue", new Color(0x64,0x95,0xED));
        cssColors.put("cornsilk", new Color(0xFF,0xF8,0xDC));
        cssColors.put("crimson", new Color(0xDC,0x14,0x3C));
        cssColors.put("cyan", new Color(0x00,0xFF,0xFF));
        cssColors.put("darkblue", new Color(0x00,0x00,0x8B));
        cssColors.put("darkcyan", new Color(0x00,0x8B,0x8B));
        cssColors.put("darkgoldenrod", new Color(0xB8,0x86,0x0B));
        cssColors.put("darkgray", new Color(0xA9,0xA9,0xA9));
        cssColors.put("darkgreen", new Color(0x00,0x64,0x00));
        cssColors.put("darkgrey", new Color(0xA9,0xA9,0xA9));
        cssColors.put("darkkhaki", new Color(0xBD,0xB7,0x6B));
        cssColors.put("darkmagenta", new Color(0x8B,0x00,0x8B));
        cssColors.put("darkolivegreen", new Color(0x55,0x6B,0x2F));
        cssColors.put("darkorange", new Color(0xFF,0x8C,0x00));
        cssColors.put("darkorchid", new Color(0x99,0x32,0xCC));
        cssColors.put("darkred", new Color(0x8B,0x00,0x00));
        cssColors.put("darksalmon", new Color(0xE9,0x96,0x7A));
        cssColors.put("darkseagreen", new Color(0x8F,0xBC,0x8F));
        cssColors.put("darkslateblue", new Color(0x48,0x3D,0x8B));
        cssColors.put("darkslategray", new Color(0x2F,0x4F,0x4F));
        cssColors.put("darkslategrey", new Color(0x2F,0x4F,0x4F));
        cssColors.put("darkturquoise", new Color(0x00,0xCE,0xD1));
        cssColors.put("darkviolet", new Color(0x94,0x00,0xD3));
        cssColors.put("deeppink", new Color(0xFF,0x14,0x93));
        cssColors.put("deepskyblue", new Color(0x00,0xBF,0xFF));
        cssColors.put("dimgray", new Color(0x69,0x69,0x69));
        cssColors.put("dimgrey", new Color(0x69,0x69,0x69));
        cssColors.put("dodgerblue", new Color(0x1E,0x90,0xFF));
        cssColors.put("firebrick", new Color(0xB2,0x22,0x22));
        cssColors.put("floralwhite", new Color(0xFF,0xFA,0xF0));
        cssColors.put("forestgreen", new Color(0x22,0x8B,0x22));
        cssColors.put("fuchsia", new Color(0xFF,0x00,0xFF));
        cssColors.put("gainsboro", new Color(0xDC,0xDC,0xDC));
        cssColors.put("ghostwhite", new Color(0xF8,0xF8,0xFF));
        cssColors.put("gold", new Color(0xFF,0xD7,0x00));
        cssColors.put("goldenrod", new Color(0xDA,0xA5,0x20));
        cssColors.put("gray", new Color(0x80,0x80,0x80));
        cssColors.put("grey", new Color(0x80,0x80,0x80));
        cssColors.put("green", new Color(0x00,0x80,0x00));
        cssColors.put("greenyellow", new Color(0xAD,0xFF,0x2F));
        cssColors.put("honeydew", new Color(0xF0,0xFF,0xF0));
        cssColors.put("hotpink", new Color(0xFF,0x69,0xB4));
        cssColors.put("indianred", new Color(0xCD,0x5C,0x5C));
        cssColors.put("indigo", new Color(0x4B,0x00,0x82));
        cssColors.put("ivory", new Color(0xFF,0xFF,0xF0));
        cssColors.put("khaki", new Color(0xF0,0xE6,0x8C));
        cssColors.put("lavender", new Color(0xE6,0xE6,0xFA));
        cssColors.put("lavenderblush", new Color(0xFF,0xF0,0xF5));
        cssColors.put("lawngreen", new Color(0x7C,0xFC,0x00));
        cssColors.put("lemonchiffon", new Color(0xFF,0xFA,0xCD));
        cssColors.put("lightblue", new Color(0xAD,0xD8,0xE6));
        cssColors.put("lightcoral", new Color(0xF0,0x80,0x80));
        cssColors.put("lightcyan", new Color(0xE0,0xFF,0xFF));
        cssColors.put("lightgoldenrodyellow", new Color(0xFA,0xFA,0xD2));
        cssColors.put("lightgray", new Color(0xD3,0xD3,0xD3));
        cssColors.put("lightgreen", new Color(0x90,0xEE,0x90));
        cssColors.put("lightgrey", new Color(0xD3,0xD3,0xD3));
        cssColors.put("lightpink", new Color(0xFF,0xB6,0xC1));
        cssColors.put("lightsalmon", new Color(0xFF,0xA0,0x7A));
        cssColors.put("lightseagreen", new Color(0x20,0xB2,0xAA));
        cssColors.put("lightskyblue", new Color(0x87,0xCE,0xFA));
        cssColors.put("lightslategray", new Color(0x77,0x88,0x99));
        cssColors.put("lightslategrey", new Color(0x77,0x88,0x99));
        cssColors.put("lightsteelblue", new Color(0xB0,0xC4,0xDE));
        cssColors.put("lightyellow", new Color(0xFF,0xFF,0xE0));
        cssColors.put("lime", new Color(0x00,0xFF,0x00));
        cssColors.put("limegreen", new Color(0x32,0xCD,0x32));
        cssColors.put("linen", new Color(0xFA,0xF0,0xE6));
        cssColors.put("magenta", new Color(0xFF,0x00,0xFF));
        cssColors.put("maroon", new Color(0x80,0x00,0x00));
        cssColors.put("mediumaquamarine", new Color(0x66,0xCD,0xAA));
        cssColors.put("mediumblue", new Color(0x00,0x00,0xCD));
        cssColors.put("mediumorchid", new Color(0xBA,0x55,0xD3));
        cssColors.put("mediumpurple", new Color(0x93,0x70,0xDB));
        cssColors.put("mediumseagreen", new Color(0x3C,0xB3,0x71));
        cssColors.put("mediumslateblue", new Color(0x7B,0x68,0xEE));
        cssColors.put("mediumspringgreen", new Color(0x00,0xFA,0x9A));
        cssColors.put("mediumturquoise", new Color(0x48,0xD1,0xCC));
        cssColors.put("mediumvioletred", new Color(0xC7,0x15,0x85));
        cssColors.put("midnightblue", new Color(0x19,0x19,0x70));
        cssColors.put("mintcream", new Color(0xF5,0xFF,0xFA));
        cssColors.put("mistyrose", new Color(0xFF,0xE4,0xE1));
        cssColors.put("moccasin", new Color(0xFF,0xE4,0xB5));
        cssColors.put("navajowhite", new Color(0xFF,0xDE,0xAD));
        cssColors.put("navy", new Color(0x00,0x00,0x80));
        cssColors.put("oldlace", new Color(0xFD,0xF5,0xE6));
        cssColors.put("olive", new Color(0x80,0x80,0x00));
        cssColors.put("olivedrab", new Color(0x6B,0x8E,0x23));
        cssColors.put("orange", new Color(0xFF,0xA5,0x00));
        cssColors.put("orangered", new Color(0xFF,0x45,0x00));
        cssColors.put("orchid", new Color(0xDA,0x70,0xD6));
        cssColors.put("palegoldenrod", new Color(0xEE,0xE8,0xAA));
        cssColors.put("palegreen", new Color(0x98,0xFB,0x98));
        cssColors.put("paleturquoise", new Color(0xAF,0xEE,0xEE));
        cssColors.put("palevioletred", new Color(0xDB,0x70,0x93));
        cssColors.put("papayawhip", new Color(0xFF,0xEF,0xD5));
        cssColors.put("peachpuff", new Color(0xFF,0xDA,0xB9));
        cssColors.put("peru", new Color(0xCD,0x85,0x3F));
        cssColors.put("pink", new Color(0xFF,0xC0,0xCB));
        cssColors.put("plum", new Color(0xDD,0xA0,0xDD));
        cssColors.put("powderblue", new Color(0xB0,0xE0,0xE6));
        cssColors.put("purple", new Color(0x80,0x00,0x80));
        cssColors.put("red", new Color(0xFF,0x00,0x00));
        cssColors.put("rosybrown", new Color(0xBC,0x8F,0x8F));
        cssColors.put("royalblue", new Color(0x41,0x69,0xE1));
        cssColors.put("saddlebrown", new Color(0x8B,0x45,0x13));
        cssColors.put("salmon", new Color(0xFA,0x80,0x72));
        cssColors.put("sandybrown", new Color(0xF4,0xA4,0x60));
        cssColors.put("seagreen", new Color(0x2E,0x8B,0x57));
        cssColors.put("seashell", new Color(0xFF,0xF5,0xEE));
        cssColors.put("sienna", new Color(0xA0,0x52,0x2D));
        cssColors.put("silver", new Color(0xC0,0xC0,0xC0));
        cssColors.put("skyblue", new Color(0x87,0xCE,0xEB));
        cssColors.put("slateblue", new Color(0x6A,0x5A,0xCD));
        cssColors.put("slategray", new Color(0x70,0x80,0x90));
        cssColors.put("slategrey", new Color(0x70,0x80,0x90));
        cssColors.put("snow", new Color(0xFF,0xFA,0xFA));
        cssColors.put("springgreen", new Color(0x00,0xFF,0x7F));
        cssColors.put("steelblue", new Color(0x46,0x82,0xB4));
        cssColors.put("tan", new Color(0xD2,0xB4,0x8C));
        cssColors.put("teal", new Color(0x00,0x80,0x80));
        cssColors.put("thistle", new Color(0xD8,0xBF,0xD8));
        cssColors.put("tomato", new Color(0xFF,0x63,0x47));
        cssColors.put("turquoise", new Color(0x40,0xE0,0xD0));
        cssColors.put("violet", new Color(0xEE,0x82,0xEE));
        cssColors.put("wheat", new Color(0xF5,0xDE,0xB3));
        cssColors.put("white", new Color(0xFF,0xFF,0xFF));
        cssColors.put("whitesmoke", new Color(0xF5,0xF5,0xF5));
        cssColors.put("yellow", new Color(0xFF,0xFF,0x00));
        cssColors.put("yellowgreen", new Color(0x9A,0xCD,0x32));
        // The only entry with alpha zero; Color.equals compares alpha too, so toString gives this
        // name only for fully transparent black, not for other colours whose alpha is zero.
        cssColors.put("transparent", new Color(0,0,0,0));
    }


    /**
     * Separator for the list forms; no table name and no hex code written by toString contains it,
     * so joined lists split back without escaping.
     */
    private static final String ARRAY_DELIMITER = ":";

    /**
     * Convert a string representation of a color to a color object;
     * @param name the string
     * @return the color, or null if not converted successfully
     */
    public static Color toColor(String name){
        // A null name gives null, the same result as unreadable text.
        if (name == null) return null;
        // Locale.US makes the lowercasing independent of the default locale, so 'INDIGO' always
        // finds 'indigo'. Surrounding spaces are not trimmed, so ' red' finds nothing here.
        Color c = (Color)cssColors.get(name.toLowerCase(Locale.US));
        // Anything that is not a table name goes to the hex parser, which returns null for text it
        // cannot read.
        if (c == null)
            return makeRGBColor(name);
        else
            return c;
    }

    /**
     * Convert a color to a name or #RRGGBB hex expression.
     * Colors may lose accuracy when using the hex expression,
     * since only 8 bits are used for each component.
     * @param color the color to convert
     * @return the color name or the hex expression
     */
    public static String toString(Color color) {
        // A null colour gives null rather than a hex code.
        if (color == null) return null;
        // Linear search in HashMap iteration order, so for a colour with several names the
        // returned name depends on that order, not on the order of the put calls.
        Iterator iterator = cssColors.keySet().iterator();
        while (iterator.hasNext()) {
            String name = (String)iterator.next();
            Color c = (Color)cssColors.get(name);
            // Color.equals compares the packed ARGB value, so alpha must match as well as red,
            // green and blue.
            if (c.equals(color)) return name;
        }
        // The fallback writes only red, green and blue, so alpha is dropped; Integer.toString
        // gives lowercase digits. Example: (12, 215, 65) becomes '#' + '0c' + 'd7' + '41' =
        // '#0cd741'.
        return "#" + toHex(color.getRed()) + toHex(color.getGreen()) + toHex(color.getBlue());
    }

    /**
     * Convert an array of colors to a string representation of the colors.
     * @param colors an array of colors
     * @return the string
     */
    public static String toString(Color[] colors){
        // A null or empty array gives the empty string.
        String s = "";
        if (colors != null)
            for (int i = 0; i < colors.length; i++) {
                // The delimiter follows every item but the last, giving 'a:b:c' for three colours.
                // A null item is appended as the text 'null', which toColors reads back as a null
                // entry.
                if (i < colors.length - 1)
                    s += toString(colors[i]) + ARRAY_DELIMITER;
                else
                    s += toString(colors[i]);
            }
        return s;
    }

    /**
     * Convert a string into an array of colors.
     * @param colorNames the input string
     * @return an array of colors
     */
    public static Color[] toColors(String colorNames){
        // Null input gives null, while an empty string gives an empty array.
        if (colorNames == null) return null;
        // StringTokenizer skips empty tokens, so 'red::blue' and ':red:blue:' both give two
        // colours; an empty position is dropped, not kept as null.
        StringTokenizer st = new StringTokenizer(colorNames, ARRAY_DELIMITER);
        // Sized from countTokens before reading, so index never runs past the end.
        Color[] c = new Color[st.countTokens()];
        int index = 0;
        while (st.hasMoreTokens()) {
            // An unreadable token becomes a null entry at its position.
            c[index] = ColorNaming.toColor(st.nextToken());
            index ++;
        }
        return c;
    }

    /**
     * Parses '#' followed by 3, 4, 6 or 8 hex digits, read as RGB, RGBA, RRGGBB or RRGGBBAA; every
     * other shape, including text without '#', gives null.
     */
    private static Color makeRGBColor(String s) {
        try {
            if (s.startsWith("#")) {
                // Short forms use one hex digit per component, scaled to 0..1 by dividing by 15;
                // the float constructor rounds value*255, so '#f80' gives 1.0 to 255, 8/15 ≈ 0.533
                // to 136 (0x88), and 0 to 0, the same colour as '#ff8800'.
                if (s.length() == 4 || s.length() == 5 ) {
                    int r = Integer.parseInt(s.substring(1, 2), 16);
                    int g = Integer.parseInt(s.substring(2, 3), 16);
                    int b = Integer.parseInt(s.substring(3, 4), 16);
                    if (s.length() == 5) {
                        // The fourth digit is alpha, scaled the same way, so '#f808' has alpha
                        // 136.
                        int a = Integer.parseInt(s.substring(4, 5), 16);
                        return new Color(r / 15.0f, g / 15.0f, b / 15.0f, a / 15.0f);
                    }
                    else
                        return new Color(r / 15.0f, g / 15.0f, b / 15.0f);
                }
                else if (s.length() == 7 || s.length() == 9) {
                    int r = Integer.parseInt(s.substring(1, 3), 16);
                    int g = Integer.parseInt(s.substring(3, 5), 16);
                    int b = Integer.parseInt(s.substring(5, 7), 16);
                    if (s.length() == 9) {
                        // Dividing by 255 and letting the float constructor round back restores
                        // the exact byte, e.g. 'cc' = 204 gives 0.8 and then 204 again.
                        int a = Integer.parseInt(s.substring(7, 9), 16);
                        return new Color(r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f);
                    }
                    else
                        return new Color(r, g, b);
                }
            }
        } catch (Exception e) {
            // Catches NumberFormatException from non-hex digits and also IllegalArgumentException
            // from the Color constructors, which a sign can cause: '#-10000' parses red as -1.
            // Either way the caller gets null.
            return null;
        }

        // Reached for text without '#' or with a length other than 4, 5, 7 or 9.
        return null;
    }

    private static String toHex(int c) {
        // Formats one 0..255 component as two lowercase hex digits; values below 16 have one
        // digit, so 12 becomes '0c', not 'c', keeping every code seven characters long.
        if (c < 16)
            return "0" + Integer.toString(c, 16);
        else
            return Integer.toString(c, 16);
    }

    /**
     * Returns one HSB component of the colour in the range 0 to 1; alpha is ignored.
     */
    public static float getComponent(Color color, ColorComponentType type) {
        // A null colour gives NaN, which compares unequal to everything, itself included, so
        // callers need Float.isNaN to detect it.
        if (color == null) return Float.NaN;
        // RGBtoHSB returns hue, saturation and brightness in that order; pure blue (0, 0, 255)
        // gives hue 240/360 ≈ 0.667, saturation 1 and brightness 1.
        float[] components = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        // Any type other than BRIGHTNESS or SATURATION, including null, falls through to hue.
        if (type == ColorComponentType.BRIGHTNESS)
            return components[2];
        else if (type == ColorComponentType.SATURATION)
            return components[1];
        else // hue
            return components[0];
    }
}
