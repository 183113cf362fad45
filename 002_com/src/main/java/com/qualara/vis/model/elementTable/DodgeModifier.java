package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.RowKey;
import com.qualara.vis.view.styles.Style;

import java.awt.geom.Dimension2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is used to implement element positioning when the position modifier is "dodge"
 * or "symmetric".
 */
class DodgeModifier extends PositionModifier {

    /**
     * size and style come from setAppearanceInformation, and apply throws IllegalStateException
     * until both are set.
     */
    private Dimension2D size;
    private Style style;
    private float size100Percent;

//----------------------------------------------------------------------------------------------------------------------
//========== CTORS ===================================================================================================
//----------------------------------------------------------------------------------------------------------------------
    private final boolean center;

//----------------------------------------------------------------------------
    DodgeModifier(boolean center) {
        this.center = center;
    }

//----------------------------------------------------------------------------------------------------------------------
//========== POSITION ====================================================
//----------------------------------------------------------------------------------------------------------------------
    /**
     * Using the canonical coordinates of all the points in the tables, as well
     * as the size and style of the elements, adjust the position of each of the points so that
     * they are distributed evenly along the dodge dimension.
     *
     * @param tables An array of tables, each with their own points which need
     * to be offset within a category.
     * @param scales An array of all the canonical scales of a chart.
     * @param yDimFree If true the Y axis is free, and the points are dodged along it.
     * @throws IllegalStateException If the size or style of the elements has not been set.
     */
    public void apply(ElementSubTable[] tables, Scale[] scales, boolean yDimFree)
            throws VisualizationException {
        if (size == null || style == null) {
            throw new IllegalStateException("DodgeModifier apply needs bounds and style setting");
        }
        // With no scales, points are left where they are.
        if (scales.length == 0) {
            return;
        }

        // Dodge along Y if it is free or dodgeable, otherwise along another dodgeable dimension.
        int dim = dodgeDim(scales, yDimFree);
        // Generate the counts map from the tables.
        Map counts = getCountsMap(tables);
        // Find the maximum number of elements in a category.
        int maxCount = getMaxCount(counts);
        // Find out how large a single element is.
        float diameter = getDiameterFromStyles(dim, size100Percent);
        // Figure out the largest "reasonable" offset.
        float symmetricOffset = getOffsetThatFitsAll(maxCount, diameter, scales, dim);
        // The basic offset is the smallest of the diameter and that.
        float offset = Math.min(symmetricOffset, diameter);
        // All offsets are found before any point moves. RowKey is built from current positions, so
        // a point that had already moved would miss its group's Counts. Counts.current is shared
        // by all tables, so a group spread across several tables keeps numbering from one table to
        // the next.
        float[][] theOffsets = new float[tables.length][];
        for (int i = 0; i < tables.length; i++) {
            GeometryTable table = tables[i];
            CasedPointArray cpa = table.getPositions();
            PointArray points = cpa.getPoints();
            theOffsets[i] = makeDodgeArray(points, counts, offset, diameter / 2, table.pairedPositionCoordinates());
        }
        for (int i = 0; i < tables.length; i++) {
            GeometryTable table = tables[i];
            CasedPointArray cpa = table.getPositions();
            PointArray points = cpa.getPoints();
            if (isPilingOnSpecial(scales, dim)) {
                // Piling on a special: the offset itself becomes the position.
                for (int j = 0; j < points.length(); j++) {
                    // The offset replaces the coordinate, so positions start at radius and step by
                    // offset from zero.
                    points.set(dim, j, theOffsets[i][j]);
                }
            } else {
                for (int j = 0; j < points.length(); j++) {
                    points.set(dim, j, points.get(dim, j) + theOffsets[i][j]);
                }
            }
        }
    }

//----------------------------------------------------------------------------
    private static int dodgeDim(Scale[] scales, boolean yDimFree) {
        // With fewer than two scales, dodging is still along dimension 1. isPilingOnSpecial then
        // treats that missing scale as piling.
        if (scales.length < 2) {
            return 1;
        }
        if (yDimFree || canDodge(scales[1])) {
            return 1;
        }
        if (scales.length > 2 && canDodge(scales[2])) {
            return 2;
        }
        // Neither Y nor the third dimension can be dodged, so X is used.
        return 0;
    }

//----------------------------------------------------------------------------
    private static boolean canDodge(Scale scale) {
        // Categorical scales and special scales (which are basically ignored) can be dodged.
        return scale.isCategorical() || scale.isSpecial();
    }

//----------------------------------------------------------------------------
    private boolean isPilingOnSpecial(Scale[] scales, int dim) {
        // If we are centering, we still aren't really piling on a special.
        if (center) {
            return false;
        }
        // If we don't have enough scales, we are definitely piling.
        if (dim >= scales.length) {
            return true;
        }
        return scales[dim].isSpecial();
    }

//----------------------------------------------------------------------------
    private int getMaxCount(Map counts) {
        // An empty map gives 0, and getOffsetThatFitsAll then returns 0.
        int currentMax = 0;
        for (Iterator iterator = counts.values().iterator(); iterator.hasNext();) {
            Counts count = (Counts)iterator.next();
            currentMax = Math.max(count.total, currentMax);
        }
        return currentMax;
    }

//----------------------------------------------------------------------------
    private static float getOffsetThatFitsAll(int maxCount, float diameter, Scale[] scales, int dim) {
        float dimensionLength = 1;
        // A categorical dimension only has the category width available.
        if (dim < scales.length && scales[dim].isCategorical()) {
            dimensionLength = scales[dim].getFullIntervalWidth();
        }
        // If we have 0 or 1, we don't need any offset.
        if (maxCount <= 1) {
            // Returning here also avoids dividing by zero when maxCount is 1.
            return 0;
        }
        // We figure the largest offset that fits everything.
        return (dimensionLength - diameter) / (maxCount - 1);
    }

//----------------------------------------------------------------------------
    private float getDiameterFromStyles(int dim, float themeSize) {
        float theGraphsSize;
        // The diameter is a fraction of the graph's size along the dodge dimension. Any dimension
        // past Y is divided by themeSize instead.
        if (dim == 0) {
            theGraphsSize = (float)size.getWidth();
        } else if (dim == 1) {
            theGraphsSize = (float)size.getHeight();
        } else {
            theGraphsSize = themeSize;
        }
        return style.getWidth(themeSize) / theGraphsSize;
    }

//----------------------------------------------------------------------------
    private static Map getCountsMap(GeometryTable[] tables) {
        Map result = new HashMap(200);
        for (int j = 0; j < tables.length; j++) {
            CasedPointArray positions = tables[j].getPositions();
            PointArray points = positions.getPoints();
            // A pair counts once, keyed by its low row, and is skipped if either Y is NaN. Y is
            // checked whatever the dodge dimension is.
            if (tables[j].pairedPositionCoordinates()) {
                for (int i = 0; i < points.length(); i += 2) {
                    if (Double.isNaN(points.get(1, i)) || Double.isNaN(points.get(1, i + 1))) {
                        continue;
                    }
                    RowKey row = new RowKey(points, i);
                    Counts value = (Counts)result.get(row);
                    if (value == null) {
                        // A new Counts starts with total 1, so this point is already counted.
                        result.put(row, new Counts());
                    } else {
                        value.total++;
                    }
                }
            } else {
                for (int i = 0; i < points.length(); i++) {
                    if (Double.isNaN(points.get(1, i))) {
                        continue;
                    }
                    RowKey row = new RowKey(points, i);
                    Counts value = (Counts)result.get(row);
                    if (value == null) {
                        result.put(row, new Counts());
                    } else {
                        value.total++;
                    }
                }
            }
        }
        return result;
    }

//----------------------------------------------------------------------------
    private float[] makeDodgeArray(PointArray points, Map counts, float offset, float radius, boolean paired) {
        float[] dodgeOffsets = new float[points.length()];
        for (int i = 0; i < points.length(); i++) {
            // Both rows of a pair look up the even row, so they share one Counts and get the same
            // offset. current only advances after the odd row.
            RowKey rowKey = new RowKey(points, paired ? i / 2 * 2 : i);
            Counts c = (Counts)counts.get(rowKey); // could be null if the point was NaN.
            if (c == null) {
                continue;
            }
            if (center) {
                if (c.total % 2 == 0) {
                    // With an even total, current 0,1,2,3 gives -0.5, +0.5, -1.5, +1.5 times
                    // offset.
                    dodgeOffsets[i] = (2 * (c.current % 2) - 1) * (c.current / 2 + 0.5f) * offset;
                } else {
                    if (c.current > 0) {
                        // With an odd total, current 0 stays at 0, and 1,2,3,4 give -1, +1, -2, +2
                        // times offset.
                        dodgeOffsets[i] = (2 * ((c.current - 1) % 2) - 1) * ((c.current - 1) / 2 + 1) * offset;
                    }
                }
            } else {
                // The first element sits one radius past the position, and each later one is a
                // further offset along.
                dodgeOffsets[i] = radius + c.current * offset;
            }
            if (paired) {
                if (i % 2 == 1) {
                    c.current++;
                }
            } else {
                c.current++;
            }
        }
        return dodgeOffsets;
    }

//----------------------------------------------------------------------------
//========== APPEARANCE ====================================================
//----------------------------------------------------------------------------
    public void setAppearanceInformation(Style givenStyle, Dimension2D givenSize,
            float size100Percent) {
        this.style = givenStyle;
        this.size = givenSize;
        this.size100Percent = size100Percent;
    }

//----------------------------------------------------------------------------------------------------------------------
//========== COUNTS CLASS ===================================================================================================
//----------------------------------------------------------------------------------------------------------------------
    private static final class Counts {
        /**
         * total is the group's size. It starts at 1 for the point that created the entry.
         */
        private int total = 1;
        /**
         * current is how many of the group's points have been given an offset so far.
         */
        private int current;

        public String toString() {
            return "Counts{" +
                    "total=" + total +
                    ", current=" + current +
                    '}';
        }
    }
}
