/*
 * Pairs an AWT Color with a display name, resolving names through a fixed table of CSS color
 * keywords and falling back to hexadecimal strings in the #RGB, #RGBA, #RRGGBB and #RRGGBBAA
 * forms. The string constructor resolves the name to a Color via getColor and hands it to the
 * Color constructor. That constructor recomputes the name by searching the table, so a name given
 * in any case or as hex comes back as its table keyword when one matches. Equality and hash code
 * use only the Color, so instances with different names but the same color are equal. Static
 * helpers also pick a representative color from a Paint and expose the table read-only.
 */
package com.qualara.vis.util;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/** Color related utility methods.
 */
public class NamedColor {
    /**
     * Never reassigned; every name lookup and comparison goes through this value.
     */
    private final Color color;
    /**
     * Computed once in the constructor, either a table key or a six-digit "#rrggbb" string.
     */
    private final String name;
    /**
     * Filled once in the static block and never changed afterwards; getMap only hands out a
     * read-only view.
     */
    private static final Map cssColors = new HashMap();
    static {
        // CSS color names with their RGB values
        cssColors.put("aliceblue", new Color(240, 248, 255));
        // Keys are all lowercase because getColor lowercases its argument before the lookup.
        // Several keys are aliases that share one value, such as gray and grey, aqua and cyan, and
        // fuchsia and magenta.
        cssColors.put("antiquewhite", new Color(250, 235, 215));
        cssColors.put("aqua", new Color(0, 255, 255));
        cssColors.put("aquamarine", new Color(127, 255, 212));
        cssColors.put("azure", new Color(240, 255, 255));
        cssColors.put("beige", new Color(245, 245, 220));
        cssColors.put("bisque", new Color(255, 228, 196));
        cssColors.put("black", new Color(0, 0, 0));
        cssColors.put("blanchedalmond", new Color(255, 235, 205));
        cssColors.put("blue", new Color(0, 0, 255));
        cssColors.put("blueviolet", new Color(138, 43, 226));
        cssColors.put("brown", new Color(165, 42, 42));
        cssColors.put("burlywood", new Color(222, 184, 135));
        cssColors.put("cadetblue", new Color(95, 158, 160));
        cssColors.put("chartreuse", new Color(127, 255, 0));
        cssColors.put("chocolate", new Color(210, 105, 30));
        cssColors.put("coral", new Color(255, 127, 80));
        cssColors.put("cornflowerblue", new Color(100, 149, 237));
        cssColors.put("cornsilk", new Color(255, 248, 220));
        cssColors.put("crimson", new Color(220, 20, 60));
        cssColors.put("cyan", new Color(0, 255, 255));
        cssColors.put("darkblue", new Color(0, 0, 139));
        cssColors.put("darkcyan", new Color(0, 139, 139));
        cssColors.put("darkgoldenrod", new Color(184, 134, 11));
        cssColors.put("darkgray", new Color(169, 169, 169));
        cssColors.put("darkgreen", new Color(0, 100, 0));
        cssColors.put("darkgrey", new Color(169, 169, 169));
        cssColors.put("darkkhaki", new Color(189, 183, 107));
        cssColors.put("darkmagenta", new Color(139, 0, 139));
        cssColors.put("darkolivegreen", new Color(85, 107, 47));
        cssColors.put("darkorange", new Color(255, 140, 0));
        cssColors.put("darkorchid", new Color(153, 50, 204));
        cssColors.put("darkred", new Color(139, 0, 0));
        cssColors.put("darksalmon", new Color(233, 150, 122));
        cssColors.put("darkseagreen", new Color(143, 188, 143));
        cssColors.put("darkslateblue", new Color(72, 61, 139));
        cssColors.put("darkslategray", new Color(47, 79, 79));
        cssColors.put("darkslategrey", new Color(47, 79, 79));
        cssColors.put("darkturquoise", new Color(0, 206, 209));
        cssColors.put("darkviolet", new Color(148, 0, 211));
        cssColors.put("deeppink", new Color(255, 20, 147));
        cssColors.put("deepskyblue", new Color(0, 191, 255));
        cssColors.put("dimgray", new Color(105, 105, 105));
        cssColors.put("dimgrey", new Color(105, 105, 105));
        cssColors.put("dodgerblue", new Color(30, 144, 255));
        cssColors.put("firebrick", new Color(178, 34, 34));
        cssColors.put("floralwhite", new Color(255, 250, 240));
        cssColors.put("forestgreen", new Color(34, 139, 34));
        cssColors.put("fuchsia", new Color(255, 0, 255));
        cssColors.put("gainsboro", new Color(220, 220, 220));
        cssColors.put("ghostwhite", new Color(248, 248, 255));
        cssColors.put("gold", new Color(255, 215, 0));
        cssColors.put("goldenrod", new Color(218, 165, 32));
        cssColors.put("gray", new Color(128, 128, 128));
        cssColors.put("grey", new Color(128, 128, 128));
        cssColors.put("green", new Color(0, 128, 0));
        cssColors.put("greenyellow", new Color(173, 255, 47));
        cssColors.put("honeydew", new Color(240, 255, 240));
        cssColors.put("hotpink", new Color(255, 105, 180));
        cssColors.put("indianred", new Color(205, 92, 92));
        cssColors.put("indigo", new Color(75, 0, 130));
        cssColors.put("ivory", new Color(255, 255, 240));
        cssColors.put("khaki", new Color(240, 230, 140));
        cssColors.put("lavender", new Color(230, 230, 250));
        cssColors.put("lavenderblush", new Color(255, 240, 245));
        cssColors.put("lawngreen", new Color(124, 252, 0));
        cssColors.put("lemonchiffon", new Color(255, 250, 205));
        cssColors.put("lightblue", new Color(173, 216, 230));
        cssColors.put("lightcoral", new Color(240, 128, 128));
        cssColors.put("lightcyan", new Color(224, 255, 255));
        cssColors.put("lightgoldenrodyellow", new Color(250, 250, 210));
        cssColors.put("lightgray", new Color(211, 211, 211));
        cssColors.put("lightgreen", new Color(144, 238, 144));
        cssColors.put("lightgrey", new Color(211, 211, 211));
        cssColors.put("lightpink", new Color(255, 182, 193));
        cssColors.put("lightsalmon", new Color(255, 160, 122));
        cssColors.put("lightseagreen", new Color(32, 178, 170));
        cssColors.put("lightskyblue", new Color(135, 206, 250));
        cssColors.put("lightslategray", new Color(119, 136, 153));
        cssColors.put("lightslategrey", new Color(119, 136, 153));
        cssColors.put("lightsteelblue", new Color(176, 196, 222));
        cssColors.put("lightyellow", new Color(255, 255, 224));
        cssColors.put("lime", new Color(0, 255, 0));
        cssColors.put("limegreen", new Color(50, 205, 50));
        cssColors.put("linen", new Color(250, 240, 230));
        cssColors.put("magenta", new Color(255, 0, 255));
        cssColors.put("maroon", new Color(128, 0, 0));
        cssColors.put("mediumaquamarine", new Color(102, 205, 170));
        cssColors.put("mediumblue", new Color(0, 0, 205));
        cssColors.put("mediumorchid", new Color(186, 85, 211));
        cssColors.put("mediumpurple", new Color(147, 112, 219));
        cssColors.put("mediumseagreen", new Color(60, 179, 113));
        cssColors.put("mediumslateblue", new Color(123, 104, 238));
        cssColors.put("mediumspringgreen", new Color(0, 250, 154));
        cssColors.put("mediumturquoise", new Color(72, 209, 204));
        cssColors.put("mediumvioletred", new Color(199, 21, 133));
        cssColors.put("midnightblue", new Color(25, 25, 112));
        cssColors.put("mintcream", new Color(245, 255, 250));
        cssColors.put("mistyrose", new Color(255, 228, 225));
        cssColors.put("moccasin", new Color(255, 228, 181));
        cssColors.put("navajowhite", new Color(255, 222, 173));
        cssColors.put("navy", new Color(0, 0, 128));
        cssColors.put("oldlace", new Color(253, 245, 230));
        cssColors.put("olive", new Color(128, 128, 0));
        cssColors.put("olivedrab", new Color(107, 142, 35));
        cssColors.put("orange", new Color(255, 165, 0));
        cssColors.put("orangered", new Color(255, 69, 0));
        cssColors.put("orchid", new Color(218, 112, 214));
        cssColors.put("palegoldenrod", new Color(238, 232, 170));
        cssColors.put("palegreen", new Color(152, 251, 152));
        cssColors.put("paleturquoise", new Color(175, 238, 238));
        cssColors.put("palevioletred", new Color(219, 112, 147));
        cssColors.put("papayawhip", new Color(255, 239, 213));
        cssColors.put("peachpuff", new Color(255, 218, 185));
        cssColors.put("peru", new Color(205, 133, 63));
        cssColors.put("pink", new Color(255, 192, 203));
        cssColors.put("plum", new Color(221, 160, 221));
        cssColors.put("powderblue", new Color(176, 224, 230));
        cssColors.put("purple", new Color(128, 0, 128));
        cssColors.put("red", new Color(255, 0, 0));
        cssColors.put("rosybrown", new Color(188, 143, 143));
        cssColors.put("royalblue", new Color(65, 105, 225));
        cssColors.put("saddlebrown", new Color(139, 69, 19));
        cssColors.put("salmon", new Color(250, 128, 114));
        cssColors.put("sandybrown", new Color(244, 164, 96));
        cssColors.put("seagreen", new Color(46, 139, 87));
        cssColors.put("seashell", new Color(255, 245, 238));
        cssColors.put("sienna", new Color(160, 82, 45));
        cssColors.put("silver", new Color(192, 192, 192));
        cssColors.put("skyblue", new Color(135, 206, 235));
        cssColors.put("slateblue", new Color(106, 90, 205));
        cssColors.put("slategray", new Color(112, 128, 144));
        cssColors.put("slategrey", new Color(112, 128, 144));
        cssColors.put("snow", new Color(255, 250, 250));
        cssColors.put("springgreen", new Color(0, 255, 127));
        cssColors.put("steelblue", new Color(70, 130, 180));
        cssColors.put("tan", new Color(210, 180, 140));
        cssColors.put("teal", new Color(0, 128, 128));
        cssColors.put("thistle", new Color(216, 191, 216));
        cssColors.put("tomato", new Color(255, 99, 71));
        cssColors.put("turquoise", new Color(64, 224, 208));
        cssColors.put("violet", new Color(238, 130, 238));
        cssColors.put("wheat", new Color(245, 222, 179));
        cssColors.put("white", new Color(255, 255, 255));
        cssColors.put("whitesmoke", new Color(245, 245, 245));
        cssColors.put("yellow", new Color(255, 255, 0));
        cssColors.put("yellowgreen", new Color(154, 205, 50));
        // The only entry with an alpha below 255: black with zero alpha. Since Color.equals
        // compares alpha too, only a fully transparent black is named "transparent".
        cssColors.put("transparent", new Color(0, 0, 0, 0));
    }

    /** Constructs a named color from a color. The name is the matching css
     * color name, if any. Otherwise, the name is derived from the RGB value. 
     * 
     * @param color the color.
     */
    public NamedColor(Color color) {
        // The color must be non-null, because the hex fallback in getName reads its components.
        this.color = color;
        this.name = getName(color);
    }
    
    /** Constructs a named color from a name. If the name is not a known
     *  css color name, it is assumed to be an RGB string such as #rrggbb.
     *  The corresponding Color is derived.
     *  
     * @param name the css color name.
     */
    public NamedColor(String name) {
        // The name must resolve to a table keyword or a valid # string: getColor returns null
        // otherwise, and the delegated constructor needs a color.
        this(getColor(name));
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NamedColor)) {
            return false;
        }
        // The name is ignored, which keeps equals consistent with hashCode.
        return color.equals(((NamedColor) o).color);
    }

    /** Gets the color associated with this named color.
     * 
     * @return the color.
     */
    public Color getColor() {
        return color;
    }

    /** Gets the css name of the color.
     * 
     * @return the css name of the color.
     */
    public String getName() {
        return name;
    }

    public int hashCode() {
        return color.hashCode();
    }
    
    public String toString() {
        return name;
    }
    
    /** Gets the color given a css color name or an RGB string.
     * 
     * @param name the source css color name.
     * @return the matching color, null if the name is neither a known name nor a valid RGB string.
     */
    public static Color getColor(String name) {
        if (name == null) {
            return null;
        }
        // Lowercasing with Locale.US makes "Navy" or "NAVY" find "navy" whatever the default
        // locale is.
        Color c = (Color) cssColors.get(name.toLowerCase(Locale.US));
        if (c == null) {
            // If this isn't a known CSS color, it should be a reference to RGB colors, e.g. #ff0000
            // If it isn't a known value, a null is returned.
            return makeRGBColor(name);
        }
        return c;
    }
    
    /**
     * Returns the color that best stands for a Paint. A plain Color is returned as is, a
     * GradientPaint gives its first endpoint color, and RadialGradient supplies its own. Null
     * gives null, and any other Paint type throws IllegalArgumentException.
     */
    public static Color getMainColor(Paint paint) {
    	if( paint == null )
    		return null;
    	
    	if( paint instanceof Color ) 
    		{
    		return (Color) paint;
    		}
    	else if( paint instanceof GradientPaint )
    		{
    		return ((GradientPaint) paint).getColor1();
    		}
    	else if( paint instanceof RadialGradient )
    		{
    		return ((RadialGradient) paint).getMainColor();
    		}
    	else
    		{
    		throw new IllegalArgumentException("Cannot derive a color from "+paint);
    		}
    	
    }

    private static Color makeRGBColor(String s) {
    	try {
	        // Names that are neither table keys nor start with "#", such as "bleu", give null
	        // here.
	        if (!s.startsWith("#")) {
	            return null;
	        }
	        // Short forms scale each single hex digit by 15. For example, "#f80" gives r = 15/15 =
	        // 1.0, g = 8/15 ≈ 0.533 and b = 0.0.
	        if (s.length() == 4 || s.length() == 5) {
	        	//#RGB or #RGBA
	            int r = Integer.parseInt(s.substring(1, 2), 16);
	            int g = Integer.parseInt(s.substring(2, 3), 16);
	            int b = Integer.parseInt(s.substring(3, 4), 16);
	            if( s.length() == 5 ) {
	            	int a = Integer.parseInt(s.substring(4, 5), 16);
	            	return new Color((float) r / 15.0f, (float) g / 15.0f,
	                    (float) b / 15.0f, (float)a/15.0f);
	            } else {
	            	return new Color((float) r / 15.0f, (float) g / 15.0f,
	                    (float) b / 15.0f);
	            }
	        } 
	        // Long forms use two digits per channel. For example, "#ff000080" gives red with alpha
	        // 128/255 ≈ 0.502, while seven characters give an opaque color from integer
	        // components.
	        if( s.length() == 7 || s.length() == 9 ) {  //#RRGGBB or #RRGGBBAA
	            int r = Integer.parseInt(s.substring(1, 3), 16);
	            int g = Integer.parseInt(s.substring(3, 5), 16);
	            int b = Integer.parseInt(s.substring(5, 7), 16);
	            if ( s.length() == 9 ) {
	            	int a = Integer.parseInt(s.substring(7, 9), 16);
	            	return new Color((float) r / 255.0f, (float) g / 255.0f,
	                    (float) b / 255.0f, (float)a/255.0f);
	            } else {
	            	return new Color(r, g, b);
	            }
	        }
            // Any other length, such as "#ff00" plus two more characters, is not a supported form.
            return null;
    	} catch (Exception e) {
    		// Non-hex digits make parseInt throw, and that failure also becomes null instead of
    		// propagating.
    		return null;
    	}
    }

    /**
     * Scans the whole table, comparing full ARGB values. When aliases share a color, which alias
     * is returned depends on HashMap iteration order. The fallback drops alpha, so a color parsed
     * from "#ff000080" matches nothing and is named "#ff0000".
     */
    private String getName(Color color) {
        Iterator iter = cssColors.keySet().iterator();
        String name;
        Color c;
        while (iter.hasNext()) {
            name = (String) iter.next();
            c = (Color) cssColors.get(name);
            if (c.equals(color)) {
                return name;
            }
        }
        return "#" + toHex(color.getRed()) + toHex(color.getGreen())
                + toHex(color.getBlue());
    }
    
    /**
     * Same six-digit format as the fallback in getName, but without the table lookup and without
     * alpha.
     */
    public static String getHexName(Color color) {
        return "#" + toHex(color.getRed()) + toHex(color.getGreen())
                + toHex(color.getBlue());
    }

    /**
     * Pads to two lowercase digits. For example, 10 gives "0a" and 200 gives "c8"; components are
     * 0 to 255, so two digits always suffice.
     */
    private static String toHex(int c) {
        if (c < 16) {
            return "0" + Integer.toString(c, 16);
        }
        return Integer.toString(c, 16);
    }

    /** Gets the map of names to colors.
     * @return the map of names to colors.
     */
    public static Map getMap() {
    	// The returned view rejects writes with UnsupportedOperationException, so callers cannot
    	// change the shared table.
    	return Collections.unmodifiableMap(cssColors);
    }
}
