/*
 * Gathers the stroke colour, width, dash pattern and line cap of the selected items through their
 * style resolver, and turns them into typed values that the view edits through the getters and
 * setters. fillAttributeHolder adds one map per item under the four style names in kKeys. loadData
 * converts the held strings, giving null for an empty or unknown value.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.util.ColorDecoder;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.style.StrokeCapType;

import java.awt.Color;
import java.util.HashMap;

/**
 * The line of the selected items: its colour, weight, dashes and end caps; values that differ
 * between the items are null (mixed).
 */
public class LinesPaletteModel extends PaletteModel {

    /**
     * Style attribute names read through the style resolver; loadData reads the map under the same
     * names.
     */
    private static final String[] kKeys = { "stroke", "stroke-width", "stroke-dasharray", "stroke-linecap" };

    private Color mColor = null;
    private Length mStrokeWidth = null;
    private Length[] mDashing = null;
    private StrokeCapType mStrokeCap = null;
    private int mImmutables = 0;

    void fillAttributeHolder(final ISelectedItem selItem, final AbstractSpecification spec) {
        final HashMap map = new HashMap();
        for (int i = 0; i < kKeys.length; i++) {
            // Every key is put in with null first, so the map names all four attributes even when
            // the spec is null and nothing is resolved.
            map.put(kKeys[i], null);
        }
        if (spec != null) {
            selItem.getStyleResolver(spec.getTop()).getStyleAttributes(map, true);
        }
        attributeHolder.addAttributeMap(map);
    }

    void loadData() {
        final HashMap map = attributeHolder.getMap();
        mColor = ColorDecoder.getColor((String) map.get("stroke"));
        final String width = (String) map.get("stroke-width");
        // An empty width or dash string is treated like a missing one and gives null.
        mStrokeWidth = (width != null && width.length() > 0) ? new Length(width) : null;
        final String dashes = (String) map.get("stroke-dasharray");
        mDashing = (dashes != null && dashes.length() > 0) ? StyleResolver.stringToDashing(dashes) : null;
        final String cap = (String) map.get("stroke-linecap");
        // A cap name that StrokeCapType does not contain gives null rather than a failed lookup.
        mStrokeCap = (cap != null && StrokeCapType.contains(cap)) ? StrokeCapType.get(cap) : null;
        mImmutables = 0;
    }

    public Color getColor() {
        return mColor;
    }

    public void setColor(final Color color) {
        mColor = color;
    }

    public Length getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(final Length width) {
        mStrokeWidth = width;
    }

    public Length[] getDashing() {
        return mDashing;
    }

    public void setDashing(final Length[] dashing) {
        mDashing = dashing;
    }

    public StrokeCapType getStrokeCap() {
        return mStrokeCap;
    }

    public void setStrokeCap(final StrokeCapType cap) {
        mStrokeCap = cap;
    }

    /** What cannot be changed for the selection (as ColorPaletteModel's bits). */
    public int getImmutables() {
        return mImmutables;
    }
}
