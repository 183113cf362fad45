package com.qualara.charteditor.palettes;

import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.util.ColorDecoder;
import com.qualara.vis.specification.AbstractSpecification;

import java.awt.Color;
import java.util.HashMap;

/**
 * The fill and border of the selected items: their fill and stroke colours, fill pattern, line
 * weight, dashes and end caps, as the palette shows them; values that differ between the items
 * are shown as mixed (the indeterminate colour, empty texts, pattern -1).
 */
public class ColorPaletteModel extends PaletteModel {

    /** The colour shown where the selected items' colours differ. */
    public static final Color INDETERMINATE_COLOR = new Color(0xc0, 0xc0, 0xc0, 1);

    /** Immutable bits: the fill, the stroke, the pattern cannot be changed. */
    static final int FILL_IMMUTABLE = 1;
    /**
     * Each bit is a separate power of two, so several combine with | and are tested with &.
     */
    static final int STROKE_IMMUTABLE = 2;
    static final int PATTERN_IMMUTABLE = 4;

    /**
     * The style attributes read for each item; loadData reads them back by these names.
     */
    private static final String[] kKeys = { "fill", "stroke", "pattern", "stroke-width", "stroke-dasharray",
        "stroke-linecap" };

    private final Color[] mColors = new Color[2];
    private int mPatternIndex = -1;
    private String mWeight = "";
    private String mDashes = "";
    private String mEndCaps = "";
    private int mImmutables = 0;

    void fillAttributeHolder(final ISelectedItem selItem, final AbstractSpecification spec) {
        final HashMap map = new HashMap();
        // Every key is in the map, null at first, even when spec is null.
        for (int i = 0; i < kKeys.length; i++) {
            map.put(kKeys[i], null);
        }
        if (spec != null) {
            selItem.getStyleResolver(spec.getTop()).getStyleAttributes(map, true);
        }
        attributeHolder.addAttributeMap(map);
    }

    void loadData() {
        final HashMap map = attributeHolder.getMap();
        // A colour that is absent or cannot be decoded shows as INDETERMINATE_COLOR.
        mColors[0] = color((String) map.get("fill"));
        mColors[1] = color((String) map.get("stroke"));
        final String pattern = (String) map.get("pattern");
        // The pattern is -1 (mixed) when absent or not a whole number; surrounding spaces are
        // allowed, so " 3" gives 3.
        mPatternIndex = -1;
        if (pattern != null) {
            try {
                mPatternIndex = Integer.parseInt(pattern.trim());
            } catch (final NumberFormatException e) {
                mPatternIndex = -1;
            }
        }
        mWeight = points((String) map.get("stroke-width"));
        mDashes = text(map.get("stroke-dasharray"));
        mEndCaps = text(map.get("stroke-linecap"));
        mImmutables = 0;
    }

    private static Color color(final String value) {
        final Color c = ColorDecoder.getColor(value);
        return (c != null) ? c : INDETERMINATE_COLOR;
    }

    private static String text(final Object value) {
        return (value != null) ? value.toString() : "";
    }

    /** The weight without its unit ("1.5pt" is "1.5"). */
    private static String points(final String value) {
        if (value == null) {
            return "";
        }
        // Drops only a trailing run of letters or '%': "1.5pt" gives "1.5", "50%" gives "50", and
        // "2" stays "2".
        return value.replaceAll("[a-zA-Z%]+$", "");
    }

    /** The fill (0) and stroke (1) colours; an element may be set to change them. */
    public Color[] getColors() {
        // The array itself is returned, so setting an element changes the model's colour.
        return mColors;
    }

    public int getPatternIndex() {
        return mPatternIndex;
    }

    public void setPatternIndex(final int index) {
        mPatternIndex = index;
    }

    public String getWeight() {
        return mWeight;
    }

    public String getDashes() {
        return mDashes;
    }

    public String getEndCaps() {
        return mEndCaps;
    }

    /** What cannot be changed for the selection (FILL_IMMUTABLE, ...). */
    public int getImmutables() {
        return mImmutables;
    }
}
