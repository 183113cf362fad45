/*
 * Checks that same-ratio coordinates rescale points so that one data unit spans an equal screen
 * length on both axes, both alone and chained with a transpose in either order. Each test uses a
 * 200 by 100 cell, equal 0..100 scale ranges and the same three points, and each expects identical
 * output.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.SameRatioCoordinateSpecification;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.Transform;

import junit.framework.TestCase;

/** Tests for same ratio coordinates. */
public class TestSameRatioCoordinates extends TestCase {
    /** Same ratio coordinates on base coordinates. */
    public void testSameRatio() {
        final BaseCoordinates base = new BaseCoordinates(2);
        final Coordinates c = new SameRatioCoordinates(base, new SameRatioCoordinateSpecification());

        // The cell is twice as wide as it is tall, so keeping equal ratios with equal ranges gives
        // x only half the width: x is scaled by 0.5 while y keeps its full span.
        final DoubleDimension2D cellSize = new DoubleDimension2D(200, 100);
        final Range xScaleRange = new Range(0, 100);
        final Range yScaleRange = new Range(0, 100);

        final Transform transform = c.getTransform(cellSize, xScaleRange, yScaleRange, null);

        // Each inner array is one dimension, so these are the points (0,0), (1,1) and (0.5,0.5).
        // Because x equals y in every point, an axis swap cannot show in the output and only the
        // scaling is checked.
        PointArray points = new PointArray(new float[][] { { 0, 1, 0.5f }, { 0, 1, 0.5f } });

        points = transform.transform(points, false, false);

        assertEquals(0, points.get(0, 0), 0);
        assertEquals(0, points.get(1, 0), 0);
        assertEquals(0.5, points.get(0, 1), 0.0);
        // (1,1) becomes (0.5,1) and the origin stays at (0,0), so no centering offset is added
        // when centering is left unset in the specification.
        assertEquals(1, points.get(1, 1), 0);
        assertEquals(0.25, points.get(0, 2), 0.0);
        assertEquals(0.5, points.get(1, 2), 0.0);
    }

    /** Transpose chained on top of same ratio coordinates. */
    public void testSameRatioTranspose() {
        final BaseCoordinates base = new BaseCoordinates(2);
        final Coordinates c = new TransposeCoordinates(new SameRatioCoordinates(base, new SameRatioCoordinateSpecification()));

        final DoubleDimension2D cellSize = new DoubleDimension2D(200, 100);
        final Range xScaleRange = new Range(0, 100);
        final Range yScaleRange = new Range(0, 100);

        // The transpose hands the same-ratio layer a cell size with width and height swapped, 100
        // by 200, yet the expected values match the unchained test.
        final Transform transform = c.getTransform(cellSize, xScaleRange, yScaleRange, null);

        PointArray points = new PointArray(new float[][] { { 0, 1, 0.5f }, { 0, 1, 0.5f } });

        points = transform.transform(points, false, false);

        assertEquals(0, points.get(0, 0), 0);
        assertEquals(0, points.get(1, 0), 0);
        assertEquals(0.5, points.get(0, 1), 0.0);
        assertEquals(1, points.get(1, 1), 0);
        assertEquals(0.25, points.get(0, 2), 0.0);
        assertEquals(0.5, points.get(1, 2), 0.0);
    }

    /** Same ratio coordinates chained on top of transpose. */
    public void testTransposeSameRatio() {
        final BaseCoordinates base = new BaseCoordinates(2);
        final Coordinates chained = new TransposeCoordinates(base);
        final SameRatioCoordinates c = new SameRatioCoordinates(chained, new SameRatioCoordinateSpecification());

        final DoubleDimension2D cellSize = new DoubleDimension2D(200, 100);
        final Range xScaleRange = new Range(0, 100);
        final Range yScaleRange = new Range(0, 100);

        final Transform transform = c.getTransform(cellSize, xScaleRange, yScaleRange, null);

        PointArray points = new PointArray(new float[][] { { 0, 1, 0.5f }, { 0, 1, 0.5f } });

        points = transform.transform(points, false, false);

        assertEquals(0, points.get(0, 0), 0);
        assertEquals(0, points.get(1, 0), 0);
        assertEquals(0.5, points.get(0, 1), 0.0);
        assertEquals(1, points.get(1, 1), 0);
        assertEquals(0.25, points.get(0, 2), 0.0);
        assertEquals(0.5, points.get(1, 2), 0.0);
    }
}
