package com.qualara.vis.engine.builder.frame;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.Log;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * {@code ChartFramePositionInfo} is a utility class that tracks the positions
 * of a {@code ChartFrame}.  When positions of all sides of a frame are known, it
 * can calculate other frame properties: width, height, bounds.  When positioning a
 * frame, the {@code ChartFramePositionInfo} is used as an intermediary between
 * the frame and its position value.  The position info can take care of converting
 * the position value into a frame's coordinate system (taking margin, etc. into
 * account).
 */
final class ChartFramePositionInfo {
    /**
     * If this position info refers to a specific frame, and the position values
     * are with respect to that frame then, the {@code frame} property should reference
     * that frame.
     */
    private final ChartFrame frame;

    /**
     * This property holds onto all set position values.
     */
    private final Map locationValues = new HashMap(6);
    /**
     * Each field holds the absolute mismatch from the most recent normalization in its dimension
     * that exceeded one unit. They start at zero.
     */
    private double constraintErrorH;
    private double constraintErrorV;

    /**
     * Constructs the {@code ChartFramePositionInfo} without a frame, positioned
     * at the origin with the given size.
     */
    ChartFramePositionInfo(Dimension2D size) {
        // With no frame, the margin and padding conversions return their values unchanged.
        frame = null;
        set(LocationPartType.LEFT, 0);
        set(LocationPartType.TOP, 0);
        set(LocationPartType.WIDTH, size.getWidth());
        set(LocationPartType.HEIGHT, size.getHeight());
    }

    /**
     * Constructs a position info for the specified frame.
     *
     * @param frame the frame the info is for
     */
    ChartFramePositionInfo(ChartFrame frame) throws VisualizationException {
        this.frame = frame;
    }

    /**
     * Implements {@code toString} to allow direct display in the logs.  The format
     * of the output is:
     * <pre><code>
     * Position(&lt;frame&gt;)-&gt;&lt;parts&gt;
     * </code></pre>
     * where <code>&lt;frame&gt;</code> is the frame that is positioned, and
     * <code>&lt;parts&gt;</code> lists the parts that have defined positions,
     * using the letters L, R, W, T, B and H for left, right, width, top,
     * bottom and height.
     *
     * @return the string version of the info
     */
    public String toString() {
        String set = "";

        if (get(LocationPartType.LEFT) != null) {
            set += 'L';
        }
        if (get(LocationPartType.RIGHT) != null) {
            set += 'R';
        }
        if (get(LocationPartType.WIDTH) != null) {
            set += 'W';
        }
        if (get(LocationPartType.TOP) != null) {
            set += 'T';
        }
        if (get(LocationPartType.BOTTOM) != null) {
            set += 'B';
        }
        if (get(LocationPartType.HEIGHT) != null) {
            set += 'H';
        }
        return "Position(" + frame + ")->" + set;
    }

    /**
     * Tests that no dimension has been left with exactly two of its three
     * values set, which normalization should have completed.
     *
     * @return true if neither dimension has exactly two values set, otherwise false.
     */
    private boolean areSettingsConsistent() {
        int horizontal = 0;

        if (get(LocationPartType.LEFT) != null) {
            horizontal++;
        }
        if (get(LocationPartType.RIGHT) != null) {
            horizontal++;
        }
        if (get(LocationPartType.WIDTH) != null) {
            horizontal++;
        }

        int vertical = 0;

        if (get(LocationPartType.TOP) != null) {
            vertical++;
        }
        if (get(LocationPartType.BOTTOM) != null) {
            vertical++;
        }
        if (get(LocationPartType.HEIGHT) != null) {
            vertical++;
        }
        // A dimension with zero, one or three parts set counts as consistent.
        return horizontal != 2 && vertical != 2;
    }

    /**
     * Counts the number of set locations.
     *
     * @return the number of set locations.
     */
    int countSetLocations() {
        // A result of 6 means every part in both dimensions is set, which offset requires.
        return locationValues.size();
    }

    /**
     * Provides access to the numbers.
     */
    Double get(LocationPartType part) {
        // Returns null when the part has not been set.
        return (Double) locationValues.get(part);
    }

    /**
     * If left, top, width and height are known, produce the bounds.  Otherwise
     * we don't know where the frame is, and return null.
     */
    Rectangle2D getBounds() {
        Double left = get(LocationPartType.LEFT);
        Double top = get(LocationPartType.TOP);
        Double width = get(LocationPartType.WIDTH);
        Double height = get(LocationPartType.HEIGHT);

        if ((left == null) || (top == null) || (width == null) || (height == null)) {
            return null;
        } else {
            return new Rectangle2D.Double(left.doubleValue(), top.doubleValue(), width.doubleValue(), height.doubleValue());
        }
    }

    /**
     * If the constraints have not been internally satisfied, it will not be possible
     * to compute accurate bounds (to satisfy all constraints) on a frame.
     * The constraint error tracks a per-dimension amount that the constraints were not
     * satisfied to.
     */
    double getConstraintBadness() {
        // The sum of the last recorded horizontal and vertical mismatches, or 0 if every triple
        // agreed to within one unit.
        return constraintErrorH + constraintErrorV;
    }

    /**
     * Provides access to positions after they have been expanded outward to include margins.
     * For example, if the left-hand margin was 10, and the left-hand position was <code>100</code>,
     * <code>getExteriorMargined(LEFT)</code> would return <code>90</code>.
     */
    Double getExteriorMargined(LocationPartType part) {
        Double v = get(part);

        if ((v == null) || (frame == null)) {
            return v;
        }
        // The margins array is read in the order left, top, right, bottom. The extent grows by
        // both of its side margins, so width 100 with margins 10 and 5 gives 115.
        float[] margins = frame.getDecoration().getMargins();

        if (part == LocationPartType.LEFT) {
            return new Double(v.doubleValue() - margins[0]);
        }
        if (part == LocationPartType.TOP) {
            return new Double(v.doubleValue() - margins[1]);
        }
        if (part == LocationPartType.RIGHT) {
            return new Double(v.doubleValue() + margins[2]);
        }
        if (part == LocationPartType.BOTTOM) {
            return new Double(v.doubleValue() + margins[3]);
        }
        if (part == LocationPartType.WIDTH) {
            return new Double(v.doubleValue() + margins[0] + margins[2]);
        }
        if (part == LocationPartType.HEIGHT) {
            return new Double(v.doubleValue() + margins[1] + margins[3]);
        }
        // This is reached only for a part outside the six handled above.
        throw new IllegalStateException("Unknown part " + part);
    }

    ChartFrame getFrame() {
        return frame;
    }

    /**
     * This is the opposite direction to getExteriorMargined: the sides move inward by the padding.
     * For example, left 100 with padding 4 gives 104, and width 100 with padding 4 and 6 gives 90.
     */
    Double getInnerPadded(LocationPartType part) {
        Double v = get(part);

        if ((v == null) || (frame == null)) {
            return v;
        }
        BoxDecoration decoration = frame.getDecoration();
        float[] padding = decoration.getPadding();

        if (part == LocationPartType.LEFT) {
            return new Double(v.doubleValue() + padding[0]);
        }
        if (part == LocationPartType.TOP) {
            return new Double(v.doubleValue() + padding[1]);
        }
        if (part == LocationPartType.RIGHT) {
            return new Double(v.doubleValue() - padding[2]);
        }
        if (part == LocationPartType.BOTTOM) {
            return new Double(v.doubleValue() - padding[3]);
        }
        if (part == LocationPartType.WIDTH) {
            return new Double(v.doubleValue() - padding[0] - padding[2]);
        }
        if (part == LocationPartType.HEIGHT) {
            return new Double(v.doubleValue() - padding[1] - padding[3]);
        }
        throw new IllegalStateException("Unknown part " + part);
    }

    /**
     * This turns an outer value that includes the margins into the frame's own position, and it
     * inverts getExteriorMargined. A NaN input is passed through unchanged.
     */
    double insetForMargin(double v, LocationPartType part) {
        if (Double.isNaN(v) || (frame == null)) {
            return v;
        }
        float[] margins = frame.getDecoration().getMargins();

        if (part == LocationPartType.LEFT) {
            return v + margins[0];
        }
        if (part == LocationPartType.TOP) {
            return v + margins[1];
        }
        if (part == LocationPartType.RIGHT) {
            return v - margins[2];
        }
        if (part == LocationPartType.BOTTOM) {
            return v - margins[3];
        }
        if (part == LocationPartType.WIDTH) {
            return v - margins[0] - margins[2];
        }
        if (part == LocationPartType.HEIGHT) {
            return v - margins[1] - margins[3];
        }
        throw new IllegalStateException("Unknown part " + part);
    }

    /**
     * A null value maps to NaN, which set then ignores.
     */
    double insetForMargin(Double v, LocationPartType part) {
        if (v == null) {
            return Double.NaN;
        }
        return insetForMargin(v.doubleValue(), part);
    }

    /**
     * Checks whether the frame's specification gives a usable location for the
     * part: fixed locations need a value, same and attach locations need a
     * frame to refer to.
     */
    boolean isValid(LocationPartType part) {
        // This needs a frame, so calling it on an info built from a size alone throws
        // NullPointerException.
        LocationSpecification location = frame.getSpecification().getLocation(part);

        if (location == null) {
            return false;
        }
        if (location.getMethod() == null) {
            return location.getFixedValue() != null;
        } else if (location.getMethod() == LocationMethodType.FIXED) {
            return location.getFixedValue() != null;
        } else if (location.getMethod() == LocationMethodType.SAME) {
            return location.getAttachedTo() != null;
        } else if (location.getMethod() == LocationMethodType.ATTACH) {
            return location.getAttachedTo() != null;
        }
        // Any other method counts as valid without further checks.
        return true;
    }

    /**
     * If two of the three locations are set, works out the remaining
     * one.  If all three are set and disagree, records the error and
     * adjusts them to agree.
     *
     * @param minPart   the minimum-side position (left or top)
     * @param maxPart   the maximum position (right or bottom)
     * @param extentPart the extent position (: width or height)
     */
    private void normalizeTriple(LocationPartType minPart, LocationPartType maxPart, LocationPartType extentPart) {
        Double min = get(minPart);
        Double max = get(maxPart);
        Double extent = get(extentPart);

        // The single & still evaluates both operands, which is harmless here because every operand
        // is a null test. When all three parts are set, a mismatch of up to one unit is tolerated
        // and left alone.
        if ((min != null) && (max != null) & (extent != null)) {
            // Get the size.
            double extentOverflow = extent.doubleValue() - (max.doubleValue() - min.doubleValue());

            if (Math.abs(extentOverflow) > 1.0) {
                if (extentPart == LocationPartType.WIDTH) {
                    Log.fine(
                        "ChartFramePositionInfo", "normalizeTriple",
                        "Inconsistent values of left, right and width for " + frame + " : " + min + "/" + max + "/" + extent);
                } else {
                    Log.fine(
                        "ChartFramePositionInfo", "normalizeTriple",
                        "Inconsistent values of top, bottom and height for " + frame + " : " + min + "/" + max + "/" + extent);
                }
                // We should track the difference so that we can try to
                // make it smaller (if possible).
                if (extentPart.isHorizontal()) {
                    // The latest mismatch overwrites the previous one rather than adding to it. A
                    // later consistent set does not clear it, so getConstraintBadness reports the
                    // last mismatch seen in each dimension.
                    constraintErrorH = Math.abs(extentOverflow);
                } else {
                    constraintErrorV = Math.abs(extentOverflow);
                }
                // When the extent is too large, it is shrunk to the span. Otherwise the max side
                // is moved out to min + extent, so min is never the part that changes. With
                // 0/100/120 the width becomes 100, and with 0/100/80 the right becomes 80.
                if (extentOverflow > 0.0) {
                    // The recorded width is greater than the actual width.
                    // we need to override it.
                    simpleSet(extentPart, max.doubleValue() - min.doubleValue());
                } else {
                    simpleSet(maxPart, min.doubleValue() + extent.doubleValue());
                }
            }
        } else if ((min != null) && (max != null)) {
            simpleSet(extentPart, max.doubleValue() - min.doubleValue());
        } else if ((min != null) && (extent != null)) {
            simpleSet(maxPart, min.doubleValue() + extent.doubleValue());
        } else if ((max != null) && (extent != null)) {
            simpleSet(minPart, max.doubleValue() - extent.doubleValue());
        }
        // After this step, no dimension can be left with exactly two of its three parts set.
        assert areSettingsConsistent();
    }

    /**
     * Shifts all positions by dX and dY.
     *
     * @param dX how many units (pixels) to shift horizontally.  Positive
     *           numbers move the position information right.
     * @param dY how many units (pixels) to shift vertically.  Positive
     *           numbers move the position information down.
     */
    void offset(double dX, double dY) {
        // The assertion only runs when assertions are enabled. Without it, a missing part makes
        // get return null, and the unboxing below throws NullPointerException.
        assert (locationValues.size() == 6) : "offset can only be attempted when the values are all set";
        // Width and height are left untouched because shifting both edges by the same amount keeps
        // the extent valid. simpleSet is used so that no renormalization happens.
        simpleSet(LocationPartType.LEFT, get(LocationPartType.LEFT).doubleValue() + dX);
        simpleSet(LocationPartType.RIGHT, get(LocationPartType.RIGHT).doubleValue() + dX);
        simpleSet(LocationPartType.TOP, get(LocationPartType.TOP).doubleValue() + dY);
        simpleSet(LocationPartType.BOTTOM, get(LocationPartType.BOTTOM).doubleValue() + dY);
    }

    /**
     * Any location may be set.  When the location is set, check to see if
     * we can discover the other two.
     * If the value is not a number (<code>NaN</code>), then do not
     * set it.  This lets callers pass values on without
     * having to check if they are numbers.
     */
    void set(LocationPartType part, double value) {
        // NaN is how insetForMargin(Double) reports a missing value, so such a value can be passed
        // straight through and is ignored here.
        if (Double.isNaN(value)) {
            return;
        }
        simpleSet(part, value);
        // Only the triple belonging to the changed dimension is re-derived.
        if (part.isHorizontal()) {
            normalizeTriple(LocationPartType.LEFT, LocationPartType.RIGHT, LocationPartType.WIDTH);
        } else {
            normalizeTriple(LocationPartType.TOP, LocationPartType.BOTTOM, LocationPartType.HEIGHT);
        }
    }

    /**
     * This stores the value without normalizing, so it is used while a triple is being repaired
     * and when offsetting.
     */
    private void simpleSet(LocationPartType part, double value) {
        locationValues.put(part, new Double(value));
    }

    /**
     * Removing a part does not remove the parts that were derived from it, so they stay set.
     */
    public void unset(LocationPartType part) {
        locationValues.remove(part);
    }
}
