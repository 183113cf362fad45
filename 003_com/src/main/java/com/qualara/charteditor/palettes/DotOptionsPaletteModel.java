/*
 * Tracks one stacking choice for all dot plot elements of the chart, not just the selection.
 * fillAttributeHolder finds every point element that is a dot plot element and records the
 * position modifier of the first as an index. loadData reads that index back, or -1 when none was
 * found, and apply writes the modifier at the chosen index to every such element. FLAT, ASYMMETRIC
 * and SYMMETRIC are positions in kModifiers.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PositionModifierType;

import java.util.HashMap;

/**
 * How the dots of a dot plot are piled: not at all (flat), from the axis (asymmetric), or
 * around it (symmetric).
 */
public class DotOptionsPaletteModel extends PaletteModel {

    static final int FLAT = 0;
    static final int ASYMMETRIC = 1;
    static final int SYMMETRIC = 2;

    private static final String kStacking = "stacking";
    /**
     * Indexed by FLAT, ASYMMETRIC and SYMMETRIC; the order must match those constants and the
     * view's buttons.
     */
    private static final PositionModifierType[] kModifiers = { PositionModifierType.NONE, PositionModifierType.STACK,
        PositionModifierType.CENTER_STACKED };

    private final EditorInfo mInfo;
    /**
     * -1 means no dot plot element or no choice; otherwise 0 through 2, the range apply indexes
     * kModifiers with.
     */
    private int mStacking = -1;

    public DotOptionsPaletteModel(final EditorInfo info) {
        mInfo = info;
    }

    /**
     * The selected item and spec are not used; the stacking is read from the whole chart on each
     * call.
     */
    void fillAttributeHolder(final ISelectedItem selItem, final AbstractSpecification spec) {
        final PointSpecification[] dots = dots();
        if (dots.length == 0) {
            return;
        }
        final HashMap map = new HashMap();
        map.put(kStacking, Integer.valueOf(stackingOf(dots[0].getPositionModifier())));
        attributeHolder.addAttributeMap(map);
    }

    /** The dot plot elements of the chart. */
    private PointSpecification[] dots() {
        final GraphSpecification graph = TrinityUtil.getGraphSpec(getVisSpec(mInfo));
        if (graph == null) {
            return new PointSpecification[0];
        }
        final Specification[] points = graph.findDescendantsOfType(PointSpecification.class);
        final java.util.List found = new java.util.ArrayList();
        for (int i = 0; i < points.length; i++) {
            if (TrinityUtil.isDotPlotElement(graph, (ElementSpecification) points[i])) {
                found.add(points[i]);
            }
        }
        return (PointSpecification[]) found.toArray(new PointSpecification[found.size()]);
    }

    private static int stackingOf(final PositionModifierType modifier) {
        // The search starts at 1, so NONE and any modifier not in the table, null included, fall
        // to FLAT; CENTER_STACKED gives 2.
        for (int i = 1; i < kModifiers.length; i++) {
            if (kModifiers[i] == modifier) {
                return i;
            }
        }
        return FLAT;
    }

    void loadData() {
        final Integer s = (Integer) attributeHolder.getMap().get(kStacking);
        mStacking = (s != null) ? s.intValue() : -1;
    }

    public int getStacking() {
        return mStacking;
    }

    public void setStacking(final int stacking) {
        mStacking = stacking;
    }

    /** Piles the dots of every dot plot element of the chart as chosen. */
    public void apply() {
        // -1 means nothing was loaded or chosen, so the chart is left as it is.
        if (mStacking < 0) {
            return;
        }
        final PointSpecification[] dots = dots();
        for (int i = 0; i < dots.length; i++) {
            dots[i].setPositionModifier(kModifiers[mStacking]);
        }
    }
}
