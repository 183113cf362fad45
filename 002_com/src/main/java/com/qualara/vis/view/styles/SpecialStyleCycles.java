package com.qualara.vis.view.styles;

import com.qualara.vis.util.Copyright;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for special style cycles whose default styles are preset, default set of styles for each aesthetic type.
 */
@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Example\r\n" + "\r\n" + "Example SPSS Products: Visualization Platform\r\n" +
        "\r\n" + "(C) Copyright Example Corp. 2003, 2011\r\n" + "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + "\r\n")
public final class SpecialStyleCycles {
    /**
     * Not instantiable; every member is a static factory or helper.
     */
    private SpecialStyleCycles() {
        // nop
    }

    /** Get the default style cycle for symbols: colors combined with glyphs. */
    public static StyleCycle getSymbolDefaultCycle() {
        // Colors go into the first cycle and so change fastest: 16 colors run through before the
        // glyph advances, and the pair repeats every 16 * 16 = 256 counts.
        StyleCycle result = new StyleCycle();
        addColorCycle(result, "color");
        // Without this split the glyphs would join the color list as one 32-entry cycle, instead
        // of being combined with each color.
        result.newCycle();
        addGlyphs(result);
        return result;
    }

    /** Get the default style cycle for lines: colors combined with dash patterns. */
    public static StyleCycle getLineDefaultCycle() {
        // Combines 16 colors with 6 dash styles, so the pair repeats every 96 counts; count 17
        // gives blue with the first dashed style.
        StyleCycle result = new StyleCycle();
        addColorCycle(result, "color");
        result.newCycle();
        addLineDashing(result);
        return result;
    }

    /** Get the default style cycle for all area graphs. */
    public static StyleCycle getAreaDefaultCycle() {
        // Combines 16 colors with 15 patterns, so the pair repeats every 240 counts.
        StyleCycle result = new StyleCycle();
        addColorCycle(result, "color");
        result.newCycle();
        // Pattern index 1 is the default style, so the explicit pattern values run from 2 to 15.
        result.add(Style.getDefaultStyle());// default pattern
        result.add(new Style("pattern", "2"));
        result.add(new Style("pattern", "3"));
        result.add(new Style("pattern", "4"));
        result.add(new Style("pattern", "5"));
        result.add(new Style("pattern", "6"));
        result.add(new Style("pattern", "7"));
        result.add(new Style("pattern", "8"));
        result.add(new Style("pattern", "9"));
        result.add(new Style("pattern", "10"));
        result.add(new Style("pattern", "11"));
        result.add(new Style("pattern", "12"));
        result.add(new Style("pattern", "13"));
        result.add(new Style("pattern", "14"));
        result.add(new Style("pattern", "15"));
        return result;
    }

    /** Get a style cycle of glyphs alone. */
    public static StyleCycle getGlyphCycle() {
        StyleCycle result = new StyleCycle();
        addGlyphs(result);
        return result;
    }

    /** Get a style cycle of line dash patterns alone. */
    public static StyleCycle getLineDashingCycle() {
        StyleCycle result = new StyleCycle();
        addLineDashing(result);
        return result;
    }

    /** Get the default style cycle for colors alone. */
    public static StyleCycle getColorDefaultCycle() {
        StyleCycle result = new StyleCycle();
        addColorCycle(result, "color");
        return result;
    }

    /**
     * Add alternating line types, solid and dash patterns, to the cycle
     * @param cycle
     *            StyleCycle to add to
     */
    public static void addLineDashing(StyleCycle cycle) {
        // The first entry is the default style, so count 0 leaves the line solid.
        cycle.add(Style.getDefaultStyle());// default solid line style
        // Dash lengths are percentages, so the pattern scales with the stroke.
        cycle.add(makeDashStyle("100%, 100%"));
        cycle.add(makeDashStyle("400%, 100%"));
        cycle.add(makeDashStyle("200%, 200%"));
        cycle.add(makeDashStyle("100%, 100%, 400%, 100%"));
        cycle.add(makeDashStyle("100%, 100%, 100%, 100%, 400%, 100%"));
    }

    /**
     * Create a style with the given dash sizes.
     * @param dashArray
     *            style sheet value to use for stroke-dasharray
     * @return the generated style
     */
    public static Style makeDashStyle(String dashArray) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("stroke-dasharray", dashArray);
        // Butt caps keep each dash from growing past its listed length.
        map.put("stroke-linecap", "butt");
        return new Style(map);
    }

    /**
     * Add alternating symbols to the cycle.
     * @param cycle
     *            StyleCycle to add to
     */
    public static void addGlyphs(StyleCycle cycle) {
        // The first 9 entries are filled; the last 7 repeat the first 7 shapes with a transparent
        // fill.
        cycle.add(makeSymbolStyle("circle", null, 5, 0));// default symbol
        cycle.add(makeSymbolStyle("square", null, 3, 0));
        cycle.add(makeSymbolStyle("polygon", null, 3, 0));
        cycle.add(makeSymbolStyle("star", null, 5, 0));
        cycle.add(makeSymbolStyle("polygon", null, 4, 0));
        cycle.add(makeSymbolStyle("polygon", null, 5, 0));
        // A 3-sided polygon rotated by 180 degrees, so it points the other way from the unrotated
        // triangle above.
        cycle.add(makeSymbolStyle("polygon", null, 3, 180));
        cycle.add(makeSymbolStyle("cross", null, 5, 0));
        cycle.add(makeSymbolStyle("plus", null, 5, 0));
        cycle.add(makeSymbolStyle("circle", "transparent", 5, 0));
        cycle.add(makeSymbolStyle("square", "transparent", 3, 0));
        cycle.add(makeSymbolStyle("polygon", "transparent", 3, 0));
        cycle.add(makeSymbolStyle("star", "transparent", 5, 0));
        cycle.add(makeSymbolStyle("polygon", "transparent", 4, 0));
        cycle.add(makeSymbolStyle("polygon", "transparent", 5, 0));
        cycle.add(makeSymbolStyle("polygon", "transparent", 3, 180));
    }

    /**
     * Create a style with the given symbol properties.
     * @param shape
     *            symbol shape to use
     * @param fill
     *            optional fill color to use
     * @param sides
     *            number of sides of a polygon shape
     * @param angle
     *            rotation angle of the new shape
     * @return the generated style
     */
    public static Style makeSymbolStyle(String shape, String fill, int sides, int angle) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("symbol", shape);
        // When fill is null, no fill key is set, so the color from another cycle is not
        // overridden.
        if (fill != null)
            map.put("fill", fill);
        map.put("glyph-sides", Integer.toString(sides));
        map.put("glyph-angle", Integer.toString(angle));
        return new Style(map);
    }

    /**
     * Add color stylings by the given property to the cycle.
     * @param cycle
     *            StyleCycle to add to
     * @param property
     *            color property to control
     */
    public static void addColorCycle(StyleCycle cycle, String property) {
        // On a fresh StyleCycle the current cycle is empty, so this does nothing and the colors
        // fill the first cycle.
        cycle.newCycle();
        cycle.add(new Style(property, "red"));
        cycle.add(new Style(property, "blue"));
        cycle.add(new Style(property, "green"));
        cycle.add(new Style(property, "fuchsia"));
        cycle.add(new Style(property, "orange"));
        cycle.add(new Style(property, "deepskyblue"));
        cycle.add(new Style(property, "maroon"));
        cycle.add(new Style(property, "lime"));
        cycle.add(new Style(property, "yellow"));
        cycle.add(new Style(property, "purple"));
        cycle.add(new Style(property, "deeppink"));
        cycle.add(new Style(property, "aqua"));
        cycle.add(new Style(property, "slategrey"));
        cycle.add(new Style(property, "darkblue"));
        cycle.add(new Style(property, "lightpink"));
        cycle.add(new Style(property, "black"));
    }
}
