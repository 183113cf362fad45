package com.qualara.vis.view.primitives;

import static org.junit.Assert.assertTrue;

import com.qualara.vis.util.PointArray;

import java.awt.Shape;

import org.junit.Test;

/**
 * Outlines built around variable-width lines.
 */
public class PathLineTest {

    @Test
    public void twoPointLineGivesABandOfItsWidth() {
        Boundary boundary = new Boundary();
        // x, y and the half-width at each point
        boundary.add(new PointArray(new float[][]{{0f, 10f}, {0f, 0f}, {1f, 1f}}));
        Shape outline = PathLine.makePath(boundary);
        // A half-width of 1 along y = 0 makes a band from y = -1 to 1.
        assertTrue(outline.contains(9, 0.5));
        assertTrue(outline.contains(9, -0.5));
    }
}
