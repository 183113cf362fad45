/*
 * Checks LabelLocation.getAnchorPoint against a 20 by 30 rectangle with its corner at (0, 10),
 * covering all nine combinations of the first two constructor arguments while the third stays 600.
 */
package com.qualara.vis.view.styles;

import com.qualara.vis.util.ExtendedTestCase;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class TestLabelLocation extends ExtendedTestCase {
	public void testGetAnchor() {
		LabelLocation labelLocation = new LabelLocation(0, 0, 600);
        // The first argument selects x: 0 gives minX 0, 1 the centre 10 and 2 maxX 20. The second
        // selects y: 0 gives maxY 40, 1 the centre 25 and 2 minY 10.
        assertEquals(new Point2D.Double(0.0, 40.0), labelLocation.getAnchorPoint(new Rectangle2D.Double(0.0, 10.0, 20.0, 30.0)));
        labelLocation = new LabelLocation(1, 0, 600);
        assertEquals(new Point2D.Double(10.0, 40.0), labelLocation.getAnchorPoint(new Rectangle2D.Double(0.0, 10.0, 20.0, 30.0)));
        labelLocation = new LabelLocation(2, 0, 600);
        assertEquals(new Point2D.Double(20.0, 40.0), labelLocation.getAnchorPoint(new Rectangle2D.Double(0.0, 10.0, 20.0, 30.0)));

        labelLocation = new LabelLocation(0, 1, 600);
        assertEquals(new Point2D.Double(0.0, 25.0), labelLocation.getAnchorPoint(new Rectangle2D.Double(0.0, 10.0, 20.0, 30.0)));
        labelLocation = new LabelLocation(1, 1, 600);
        assertEquals(new Point2D.Double(10.0, 25.0), labelLocation.getAnchorPoint(new Rectangle2D.Double(0.0, 10.0, 20.0, 30.0)));
        labelLocation = new LabelLocation(2, 1, 600);
        assertEquals(new Point2D.Double(20.0, 25.0), labelLocation.getAnchorPoint(new Rectangle2D.Double(0.0, 10.0, 20.0, 30.0)));

        labelLocation = new LabelLocation(0, 2, 600);
        assertEquals(new Point2D.Double(0.0, 10.0), labelLocation.getAnchorPoint(new Rectangle2D.Double(0.0, 10.0, 20.0, 30.0)));
        labelLocation = new LabelLocation(1, 2, 600);
        assertEquals(new Point2D.Double(10.0, 10.0), labelLocation.getAnchorPoint(new Rectangle2D.Double(0.0, 10.0, 20.0, 30.0)));
        labelLocation = new LabelLocation(2, 2, 600);
        assertEquals(new Point2D.Double(20.0, 10.0), labelLocation.getAnchorPoint(new Rectangle2D.Double(0.0, 10.0, 20.0, 30.0)));
	}
}
