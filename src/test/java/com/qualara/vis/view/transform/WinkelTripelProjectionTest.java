package com.qualara.vis.view.transform;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.util.Range;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import org.junit.Test;

/**
 * Winkel tripel map coordinates.
 */
public class WinkelTripelProjectionTest {

    @Test
    public void pointOnTheCentralMeridianKeepsItsLatitude() {
        WinkelTripelProjection projection = new WinkelTripelProjection(new Dimension(500, 500),
                new Range(-10, 10), new Range(0, 60));
        // On the meridian both halves of the average give the latitude in radians.
        Point2D.Float p = projection.convertToMapCoordinates(0, 45);
        // x is 0 on the meridian, and y is in radians, not pixels, despite the 500 by 500 size.
        assertEquals(0, p.x, 1e-6);
        assertEquals(Math.toRadians(45), p.y, 1e-6);
    }
}
