/*
 * Lays a sentence out rotated a quarter turn inside a wide, 20-pixel-tall rectangle and checks
 * three things: it wraps onto several runs, each run's measured width fits the rectangle's height,
 * and the logical boundary lies inside the rectangle.
 */
package com.qualara.vis.util;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Locale;

import junit.framework.TestCase;

public class TestPositionedTextAngled extends TestCase
{
    /** Check whether properly clips to a rectangle when given a rotated rectangle */
    public void testVertical() {
        String string = "Jackdaws love my big sphinx of quartz";
        final TextContext context = new TextContext(new Font("Arial", Font.PLAIN, 12), Locale.US);
        Rectangle r = new Rectangle(0, 0, 2000, 20);

        // rotate 90 degrees
        PositionedText d = PositionedText.makeWithinShape(string, context, Math.PI/2, null, r);
        final PositionedText.TextRun[] subStrings = d.getRuns();

        assertTrue((subStrings.length > 1));
        for (int i = 0 ; i < subStrings.length; i++) {
            PositionedText.TextRun subText = subStrings[i];
            // Width is compared with height because, after the 90-degree rotation, each run lies
            // along the rectangle's vertical extent.
            assertTrue("Failed for subtext " + subText.getText(), context.measureWidth(subText.getText()) <= r.height);
        }
        Rectangle2D boundary = d.getBoundary(BoundaryOption.LOGICAL).getBounds2D();

        assertTrue(r.contains(boundary));
    }

}
