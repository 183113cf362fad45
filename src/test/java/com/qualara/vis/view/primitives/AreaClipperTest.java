/*
 * Clips a square from (0.5, 0.5) to (2, 2), of which only the corner up to (1, 1) lies in the unit
 * cell. The result must be one closed ring around a point inside that corner.
 */
package com.qualara.vis.view.primitives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.util.PointArray;

import org.junit.Test;

/**
 * Clipping of area outlines to the unit cell.
 */
public class AreaClipperTest {

    @Test
    public void squareOverlappingTheCellCornerIsClippedToASquare() {
        PointArray square = new PointArray(new float[][]{{0.5f, 2f, 2f, 0.5f}, {0.5f, 0.5f, 2f, 2f}});
        Boundary clipped = new AreaClipper().clip(square);
        assertEquals(1, clipped.size());
        PointArray ring = (PointArray) clipped.getPoints().get(0);
        // (0.5,0.5) (1,0.5) (1,1) (0.5,1) and the closing point
        assertEquals(5, ring.length());
        // (0.9, 0.6) lies inside the kept corner, so the ring has to enclose the kept area and not
        // the part that was cut off.
        assertTrue(ShapeUtilities.makeShape(ring, true).contains(0.9, 0.6));
    }
}
