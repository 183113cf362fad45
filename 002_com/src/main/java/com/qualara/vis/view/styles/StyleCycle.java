/*
 * Assigns each numbered item a combined style map by treating several style lists as digits of a
 * mixed-radix number. top holds the lists in order; add appends to the newest list, and newCycle
 * opens a new one only if the current list is non-empty. get(n) takes n modulo the first list's
 * length, divides n by that length, and repeats for each later list, merging the chosen styles'
 * overrides. The static factories fill presets built from colour names, glyph shapes, fill
 * patterns and dash arrays.
 */
package com.qualara.vis.view.styles;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An object that generates a list of styles. Typically, you generate this
 * list by cycling through a list of style, perhaps with various
 * combinations of styles. Users may also pass in styles explicitly to
 * add or override the defaults.
 */
public class StyleCycle {

    /**
     * currentCycle is always the last element of top, so add lands in the newest group.
     */
    private List currentCycle = new LinkedList();
    private List top = new LinkedList();

    /**
     * With 16 colours and 16 glyphs, item 17 maps to colour 17 % 16 = 1 (blue), then 17 / 16 = 1
     * picks glyph 1 (square); glyphs only change after all 16 colours are used.
     */
    public static StyleCycle getSymbolDefaultCycle() {
        StyleCycle result = new StyleCycle();
        addColorCycle(result, "color");
        result.newCycle();
        addGlyphs(result);
        return result;
    }

    public static StyleCycle getLineDefaultCycle() {
        StyleCycle result = new StyleCycle();
        addColorCycle(result, "color");
        result.newCycle();
        addLineDashing(result);
        return result;
    }

    /**
     * The second group holds the default style followed by patterns "2" to "15", 15 entries in
     * all.
     */
    public static StyleCycle getAreaDefaultCycle() {
        StyleCycle result = new StyleCycle();
        addColorCycle(result, "color");
        result.newCycle();
        result.add(Style.getDefaultStyle());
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

    public static StyleCycle getGlyphCycle() {
        StyleCycle result = new StyleCycle();
        addGlyphs(result);
        return result;
    }

    public static StyleCycle getLineDashingCycle() {
        StyleCycle result = new StyleCycle();
        addLineDashing(result);
        return result;
    }

    public static StyleCycle getColorDefaultCycle() {
        StyleCycle result = new StyleCycle();
        addColorCycle(result, "color");
        return result;
    }


    /**
     * Six dash styles, starting with the default; dash lengths are percentages, so the spacing
     * follows the stroke.
     */
    private static void addLineDashing(StyleCycle result) {
        result.add(Style.getDefaultStyle());
        result.add(makeDashStyle("100%, 100%"));
        result.add(makeDashStyle("400%, 100%"));
        result.add(makeDashStyle("200%, 200%"));
        result.add(makeDashStyle("100%, 100%, 400%, 100%"));
        result.add(makeDashStyle("100%, 100%, 100%, 100%, 400%, 100%"));
    }

    /**
     * Butt caps keep the caps from stretching each dash and filling the gaps.
     */
    private static Style makeDashStyle(String dashArray) {
        Map m = new HashMap();
        m.put("stroke-dasharray",dashArray);
        m.put("stroke-linecap", "butt");
        return new Style(m);
    }

    /**
     * 16 glyph styles: nine with the default fill, then seven of the same shapes with a
     * transparent fill; sides and angle are stored as strings.
     */
    private static void addGlyphs(StyleCycle result) {
        result.add(makeSymbolStyle("circle", null, 5, 0));
        result.add(makeSymbolStyle("square", null, 3, 0));
        result.add(makeSymbolStyle("polygon", null, 3, 0));
        result.add(makeSymbolStyle("star", null, 5, 0));
        result.add(makeSymbolStyle("polygon", null, 4, 0));
        result.add(makeSymbolStyle("polygon", null, 5, 0));
        result.add(makeSymbolStyle("polygon", null, 3, 180));
        result.add(makeSymbolStyle("cross", null, 5, 0));
        result.add(makeSymbolStyle("plus", null, 5, 0));
        result.add(makeSymbolStyle("circle", "transparent", 5, 0));
        result.add(makeSymbolStyle("square", "transparent", 3, 0));
        result.add(makeSymbolStyle("polygon", "transparent", 3, 0));
        result.add(makeSymbolStyle("star", "transparent", 5, 0));
        result.add(makeSymbolStyle("polygon", "transparent", 4, 0));
        result.add(makeSymbolStyle("polygon", "transparent", 5, 0));
        result.add(makeSymbolStyle("polygon", "transparent", 3, 180));
    }


    private static Style makeSymbolStyle(String symbolType, String fill, int sides, int angle) {
        Map m = new HashMap();
        m.put("symbol",            symbolType);
        if (fill != null) {
            m.put("fill", fill);
        }
        m.put("glyph-sides",       Integer.toString(sides));
        m.put("glyph-angle",       Integer.toString(angle));
        return new Style(m);
    }


    /**
     * Calls newCycle first so that the colours go into a fresh group if the target already holds
     * styles; on a new StyleCycle this does nothing.
     */
    private static void addColorCycle(StyleCycle result, String colorKey) {
        result.newCycle();
        result.add(new Style(colorKey,"red"));
        result.add(new Style(colorKey,"blue"));
        result.add(new Style(colorKey,"green"));
        result.add(new Style(colorKey,"fuchsia"));
        result.add(new Style(colorKey,"orange"));
        result.add(new Style(colorKey,"deepskyblue"));
        result.add(new Style(colorKey,"maroon"));
        result.add(new Style(colorKey,"lime"));
        result.add(new Style(colorKey,"yellow"));
        result.add(new Style(colorKey,"purple"));
        result.add(new Style(colorKey,"deeppink"));
        result.add(new Style(colorKey,"aqua"));
        result.add(new Style(colorKey,"slategrey"));
        result.add(new Style(colorKey,"darkblue"));
        result.add(new Style(colorKey,"lightpink"));
        result.add(new Style(colorKey,"black"));
    }


    /**
     * Registers the first, still empty, group; a StyleCycle that never receives a style makes get
     * throw ArithmeticException from n % 0.
     */
    public StyleCycle() {
        top.add(currentCycle);
    }

    public void add(Style style) {
        currentCycle.add(style);
    }

    /**
     * Returns the map of style for the nth item of this
     * cycle.
     * @return a map of style.
     */
    public Map get(int n) {
        Map result = new HashMap();
        for (Iterator it = top.iterator(); it.hasNext();) {
            List current = (List)it.next();
            // Overrides from later groups replace same-named keys from earlier ones, because each
            // putAll writes over result.
            Style s = (Style)current.get(n % current.size());
            result.putAll(s.getOverrides());
            n /= current.size();
        }
        return result;
    }


    /**
     * Start a new cycle. All subsequently added styles will
     * be grouped in a new cycle. Therefore each element will get
     * a cycle from each group.
     */
    public void newCycle() {
        // An empty current group is reused instead of adding a second empty list, so repeated
        // calls never leave a zero-length group.
        if (currentCycle.size() > 0) {
            currentCycle = new LinkedList();
            top.add(currentCycle);
        }
    }

    /**
     * Counts only the newest group, not the number of distinct combinations; the colour-then-glyph
     * preset reports 16.
     */
    public int size() {
        return currentCycle.size();
    }


}
