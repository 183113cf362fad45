package com.qualara.vis.view.primitives;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.ExtrudedShape3D;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.Shape3D;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.RowKeyIgnoringY;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.transform.Transform;
import com.qualara.vis.view.transform.TransformFactory;

import java.awt.Shape;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Rendering strategy to handle extruded intervals.  The shapes
 * (front face, back face and extruded sides) are calculated in
 * prepare and simply drawn when draw is called.
 * <p>
 * Of the two faces, the one with the larger 'z' becomes the front;
 * if one face could not be built, the other one is used as the front.
 * Only the front shape is used for labeling and picking.
 */
class ExtrudedIntervalStrategy extends IntervalStrategy {
    private static final int Y_DIM = 1;  // dimension compared when detecting hidden intervals

    private ExtrudedShape[] shapes;
    private IntervalPrimitive intervalPrimitive;

    /**
     * Constructor; the owning interval is passed in, and an empty set
     * of shapes is allocated.
     */
    ExtrudedIntervalStrategy(IntervalPrimitive intervalPrimitive) {
        this.intervalPrimitive = intervalPrimitive;
        PointArray intervals = intervalPrimitive.getIntervals();
        // Each interval is stored as two consecutive points, start at 2*i and end at 2*i+1, so an
        // array of 10 points gives 5 shape slots.
        shapes = new ExtrudedShape[intervals.length() / 2];
    }

    /**
     * Complete the shape array by calculating the shapes of all
     * visible intervals for the current state.
     *
     * @param context rendering context; the renderers of each interval
     *   are applied to it before its shape is built.
     * @param intervalWidth width set on the context for each interval
     * @param intervalDepth depth set on the context for each interval
     * @param fullSize full size that the context width is divided by
     *   to get the relative interval size
     * @throws VisualizationException if applying the renderers fails
     */
    protected void prepare(RendererContext context, float intervalWidth,
                           float intervalDepth, float fullSize)
            throws VisualizationException {
        // Find hidden duplicates first so that shapes are only
        // built for intervals that can be seen.
        boolean[] visible = findVisibleIntervals(context, intervalWidth, intervalDepth);
        // Only intervals flagged visible get a shape; every other slot stays null, which the
        // getters treat as "no item".
        for (int i=0; i<shapes.length; i++) {
            if (visible[i]) {
                setupContext(context, intervalWidth, intervalDepth, i);
                createShape(context, i, fullSize);
            }
        }
    }

    // Creates extruded shape for interval with given index.
    private void createShape(RendererContext context, int intervalIndex, float fullSize) {
        float width = context.getWidth();
        // The relative size is the interval width as a fraction of the full size, for example 20 /
        // 400 = 0.05.
        float size = width / fullSize;
        PointArray boundary = intervalPrimitive.computeIntervalBoundary(intervalIndex, size);

        float depth = context.getDepth();
        float cellFullSize = intervalPrimitive.getCellFullSize();
        // The same offset transform is used for both faces and the sides, so all parts of the
        // interval move together.
        Transform offsetTransform = makeOffsetTransform(context, cellFullSize);

        float backZ = getBackZ(intervalIndex, depth);
        Shape3D faceAtBackZ = makeFaceFromUntransformedPoints(backZ, boundary, offsetTransform);

        float frontZ = getFrontZ(intervalIndex, depth);
        Shape3D faceAtFrontZ = makeFaceFromUntransformedPoints(frontZ, boundary, offsetTransform);

        boolean centerDepthsIn3D = intervalPrimitive.isCenterDepthsIn3D();
        Transform shapeTransform = offsetTransform.chain(intervalPrimitive.getTransform());
        Collection extruded = ExtrudedShape3D.makeExtrudedShapes(boundary, shapeTransform, depth, centerDepthsIn3D, false);

        // When one face is missing, the face that exists becomes the front, so the front is
        // non-null whenever at least one face was built.
        if (faceAtBackZ == null) {
            shapes[intervalIndex] = new ExtrudedShape(faceAtFrontZ, faceAtBackZ, extruded);
        } else if (faceAtFrontZ == null) {
            shapes[intervalIndex] = new ExtrudedShape(faceAtBackZ, faceAtFrontZ, extruded);
        } else {
            // Comparison is made after transformation, so the face that ends up with the larger z
            // becomes the front, whichever of the two z values it started from. On a tie the
            // back-z face wins.
            if (faceAtBackZ.getZ() >= faceAtFrontZ.getZ()) {
                shapes[intervalIndex] = new ExtrudedShape(faceAtBackZ, faceAtFrontZ, extruded);
            } else {
                shapes[intervalIndex] = new ExtrudedShape(faceAtFrontZ, faceAtBackZ, extruded);
            }
        }
    }

    // Creates the reverse offset transformation for the context's offset.
    private static Transform makeOffsetTransform(RendererContext context, float cellFullSize) {
        float[] offsetVector = context.getOffsetVector();
        float offset = cellFullSize * context.getOffset();
        return TransformFactory.makeReverseOffsetTransform(offsetVector, offset);
    }

    // Returns the Z-coordinate of the "back" of a 3D-interval.
    private float getBackZ(int index, float depth) {
        // The back lies one full depth behind the front, for example front 0.5 and depth 0.2 give
        // back 0.3.
        return getFrontZ(index, depth) - depth;
    }

    // Returns the Z-coordinate of the "front" of a 3D-interval.
    private float getFrontZ(int index, float depth) {
        PointArray intervals = intervalPrimitive.getIntervals();

        // Dimension 2 of the interval's first point holds its z-value.
        float frontZ = (intervals.dimensionCount() < 3) ? 0.5f : intervals.get(2, 2 * index);

        // When depths are centred, the front moves forward by half the depth so the extrusion
        // straddles the interval's z.
        if (intervalPrimitive.isCenterDepthsIn3D()) {
            frontZ += depth / 2;
        }
        return frontZ;
    }

    /**
     * Find all intervals to be drawn.  Intervals that share the same
     * key (all coordinates except Y, plus width and depth) and whose
     * Y range is contained in another such interval are hidden.
     *
     * @param context the renderer context
     * @param intervalWidth width set on the context for each interval
     * @param intervalDepth depth set on the context for each interval
     * @return flags -- one per interval -- indicating which intervals
     *   are visible.
     */
    private boolean[] findVisibleIntervals(RendererContext context, float intervalWidth,
                                           float intervalDepth)
            throws VisualizationException {
        // Map from key to the merged Y range; each key's range collects the indices that remain
        // visible.
        Map visibleMap = new HashMap(shapes.length);
        for (int i=0; i<shapes.length; i++) {
            // Invalid intervals are never added, so their flags stay false and no shape is built
            // for them.
            if (intervalPrimitive.validInterval(i)) {
                // The renderers have to be applied before the key is built, because the key reads
                // the width and depth from the context.
                setupContext(context, intervalWidth, intervalDepth, i);
                addIntervalToMap(context, i, visibleMap);
            }
        }

        return extractVisibleFlags(visibleMap);
    }

    // Keeps the covering Y range per key in visibleMap.
    private void addIntervalToMap(RendererContext context, int intervalIndex, Map visibleMap) {
        PointArray intervals = intervalPrimitive.getIntervals();
        // The key uses the point index, 2 * interval, because the interval's first point
        // identifies its row.
        IntervalKey key = new IntervalKey(intervalIndex * 2, context.getWidth(), context.getDepth(), intervalPrimitive);
        Range yRange = new Range(intervals.get(Y_DIM, intervalIndex * 2), intervals.get(Y_DIM, intervalIndex * 2 + 1));
        IntervalRange current = (IntervalRange) visibleMap.get(key);
        // Ranges with the same key are processed in index order. A range that is already covered
        // adds nothing, and its interval stays hidden.
        if (current == null) {
            visibleMap.put(key, new IntervalRange(yRange, intervalIndex));
        } else if (!current.containsTolerantly(yRange)) {
            // A new range that covers the stored one replaces it along with all of its indices, so
            // the earlier intervals become hidden.
            if (yRange.containsTolerantly(current.getRange())) {
                visibleMap.put(key, new IntervalRange(yRange, intervalIndex));
            } else {
                // Ranges that only partly overlap, or are disjoint, are joined, and both intervals
                // stay visible.
                current.augmentRange(yRange, intervalIndex);
            }
        }
    }

    // Initializes flags array with interval visibility.
    private boolean[] extractVisibleFlags(Map visibleMap) {
        // Flags start false; only indices recorded in some range become true.
        boolean[] visible = new boolean[shapes.length];
        Collection values = visibleMap.values();
        Iterator key = values.iterator();
        while (key.hasNext()) {
            IntervalRange item = (IntervalRange) key.next();
            item.setFlagsForIndices(visible);

        }
        return visible;
    }

    /**
     * This sets the interval's width and depth and then lets its renderers change them, so any
     * width or depth left by a previous interval is replaced before the renderers run.
     */
    private void setupContext(RendererContext context, float intervalWidth, float intervalDepth, int i)
            throws VisualizationException {

        context.setWidth(intervalWidth);
        context.setDepth(intervalDepth);
        intervalPrimitive.applyRenderers(i, context, false);
    }

    // Creates a 3D face from the given point array at the given z-value.
    private Shape3D makeFaceFromUntransformedPoints(float z, PointArray boundary2D, Transform offsetTransform) {
        // The boundary is cloned before its z column is written, so the caller's boundary stays 2D
        // and can be used again for the other face and the sides.
        PointArray intervalBoundary = (PointArray) boundary2D.clone();
        if (intervalBoundary.dimensionCount() < 3) {
            // A 2D boundary gets a new zero-filled third column to hold z.
            intervalBoundary = new PointArray(new float[][]{intervalBoundary.getColumn(0), intervalBoundary.getColumn(1),
                                                            new float[boundary2D.length()]});
        }
        // All entries of the z-column are set as given.
        Arrays.fill(intervalBoundary.getColumn(2), z);

        Transform transform = intervalPrimitive.getTransform();
        intervalBoundary = transform.transform(intervalBoundary, true, false);
        PointArray points = IntervalPrimitive.makeInterval(intervalBoundary, offsetTransform);
        return Shape3D.makePolygon(points);
    }



    protected void draw(GraphicsProcessor g, int index, RendererContext context, ItemInfo info) {
        shapes[index].draw(g, context, info, intervalPrimitive);
    }

    /**
     * The array is allocated in the constructor, so this is true right after construction, even
     * before prepare has run.
     */
    public boolean isPrepared() {
        return shapes != null;
    }

   /**
     * Return the z of the front shape, or the primitive's
     * default z if there is no shape for the item.
     *
     * @param index data index
     * @return z of the item's front
     */
    public float getItemZ(int index) {
        float result;
        // A slot with no shape, because the interval was hidden or invalid, falls back to the
        // primitive's default z.
        if (shapes[index] == null) {
            result = intervalPrimitive.getDefaultZ();
        } else {
            Shape3D front = shapes[index].getFront();
            result = front.getZ();
        }
        return result;
    }

    public Shape3D getLabelShape3D(int index) {
        return shapes[index].getFront();

    }


    /**
     * Return a shape for labeling.
     * @param i element index
     * @return the fill shape of the front, or its stroke
     *   shape if the fill shape is null; null if there is
     *   no shape for the element.
     */
    public Shape getLabelShape(int i) {
        if (shapes[i] == null) {
            return null;
        }

        Shape3D front = shapes[i].getFront();
        Shape shape = front.getFillShape();
        if (shape != null) {
            return shape;
        }
        return front.getStrokeShape();

    }


    /**
     * Return the fill shape of the front of the extruded object.
     *
     * @param i data index
     * @return fill shape of the front, or null if there is
     *   no shape for the element.
     */
    public Shape getShape(int i) {
        if (shapes[i] == null) {
            return null;
        }

        Shape3D front = shapes[i].getFront();
        return front.getFillShape();
    }

    public boolean itemExists(int index) {
        return shapes[index] != null;
    }

    /**
     * Key grouping intervals that share all coordinates except Y,
     * as well as width and depth.
     */
    private static final class IntervalKey {
        private final RowKeyIgnoringY rowKey;
        private final float width;
        private final float depth;

        private IntervalKey(int index, float width, float depth, IntervalPrimitive intervalPrimitive) {
            this.width = width;
            this.depth = depth;
            this.rowKey = new RowKeyIgnoringY(intervalPrimitive.getIntervals(), Y_DIM, index);
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof IntervalKey)) return false;

            final IntervalKey intervalKey = (IntervalKey) o;

            if (depth != intervalKey.depth) return false;
            if (width != intervalKey.width) return false;
            if (!rowKey.equals(intervalKey.rowKey)) return false;

            return true;
        }

        public int hashCode() {
            int result;
            result = rowKey.hashCode();
            // +0.0f and -0.0f are equal under equals but have different bits, so both are hashed
            // as 0 to stay consistent with equals.
            result = 29 * result + (width != +0.0f ? Float.floatToIntBits(width) : 0);
            result = 29 * result + (depth != +0.0f ? Float.floatToIntBits(depth) : 0);
            return result;
        }
    }

    /**
     * A Y range together with the indices of the intervals
     * whose ranges were joined into it.
     */
    private static final class IntervalRange {
        private List indices = new LinkedList();
        private Range range;

        private IntervalRange(Range range, int index) {
            this.range = range;
            this.indices.add(new Integer(index));
        }

        private boolean containsTolerantly(Range yRange) {
            return range.containsTolerantly(yRange);
        }

        private Range getRange() {
            return range;
        }

        private void augmentRange(Range yRange, int index) {
            range= range.union(yRange);
            indices.add(new Integer(index));
        }

        private void setFlagsForIndices(boolean[] visible) {
            Iterator it = indices.iterator();
            while (it.hasNext()) {
                Integer integer = (Integer) it.next();
                visible[integer.intValue()] = true;
            }

        }
    }


}
