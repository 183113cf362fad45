/*
 * Tests that a LineGuideGraphic given the values 1, 1, 3, 2 computes two endpoints against mock x
 * and y scales with ranges -5 to 5 and 0 to 4. The result must be two 2D points, (5, 3) and (-1,
 * 0), in either order.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.coordinates.BaseCoordinates;
import com.qualara.vis.model.scales.MockScale;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.statistics.Identity;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;

import junit.framework.TestCase;

/**
 * Tests for LineGuideGraphic used as a reference line.
 * 
 */
public class ReferenceLineTest extends TestCase
{
	/**
	 * Test case for reference line translation
	 */
	public void testBasicRefLine() throws Exception
	{
		// Guide, coordinate system and cell are null because compute takes the scales directly.
		LineGuideGraphic guideGraphic = new LineGuideGraphic(null, null, null, "1", "1", "3", "2", null, false);
		Aesthetics aesthetics = new Aesthetics();
		// Sets up two position dimensions, with an array of two null scale models.
		aesthetics.setPosition(new PositionAesthetic(new ScaleModel[2], Identity.INSTANCE, null, new BaseCoordinates(2)));
		guideGraphic.setAesthetics(aesthetics);
		Range xCRange = new Range(-5.0, 5.0);
		Range yCRange = new Range(0.0, 4.0);
		Scale xScale = new MockScale(xCRange);
		Scale yScale = new MockScale(yCRange);
		Scale[] scales = new Scale[]{xScale, yScale};
		PointArray points = guideGraphic.compute(scales);
		assertEquals(2, points.dimensionCount());
		assertEquals(2, points.length());
		// Branches on the first point's x value so that either endpoint order passes, and any
		// other value fails.
		if(points.get(0, 0) == 5f)
		{
			assertEquals(3f, points.get(1, 0), 0);
			assertEquals(-1f, points.get(0, 1), 0);
			assertEquals(0f, points.get(1, 1), 0);
		}
		else if(points.get(0, 0) == -1f)
		{
			assertEquals(0f, points.get(1, 0), 0);
			assertEquals(5f, points.get(0, 1), 0);
			assertEquals(3f, points.get(1, 1), 0);
		}
		else
		{
			fail();
		}
	}
}
