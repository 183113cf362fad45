package com.qualara.vis.processors;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;

import org.junit.Test;

public class Shape3DTest {

	@Test
	public void breakMarkerAsFirstPointLeavesTheExtentOfTheOtherPoints() {
		// One row per dimension; the first point is a NaN break marker.
		PointArray points = new PointArray(new float[][] {{Float.NaN, 1, 4, 2}, {Float.NaN, 5, 3, 7}, {Float.NaN, 0, 0, 0}});
		// Taken from 1, 4 and 2 alone, the extent is 1 to 4; a NaN taken into it would spoil both
		// min and max.
		Range x = Shape3D.makePolygon(points).getXextent();
		assertEquals(1, x.getMin(), 0);
		assertEquals(4, x.getMax(), 0);
	}
}
