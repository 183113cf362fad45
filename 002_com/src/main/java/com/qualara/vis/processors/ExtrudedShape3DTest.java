/*
 * Tests the side faces that ExtrudedShape3D.makeExtrudedShapes builds from a closed base polygon
 * given as three rows of x, y and z coordinates. One case checks the count, the order and the
 * coordinates of the faces for a unit square, and the other checks the count for a flattened base.
 */
package com.qualara.vis.processors;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.transform.MatrixTransform;
import com.qualara.vis.view.transform.Transform;

import java.util.Collection;
import java.util.Iterator;

public class ExtrudedShape3DTest extends ExtendedTestCase {

	public void testExtrudedBar() {
		PointArray basePoly = new PointArray(
				new float[][] {
						{0, 1, 1, 0, 0},
						{0, 0, 1, 1, 0},
						{0, 0, 0, 0, 0}});
		Transform t = MatrixTransform.makeTranslate(0, 0, 0);
		// The base ring has five points, with the first repeated at the end, so it has four edges
		// and four side faces are expected.
		Collection c = ExtrudedShape3D.makeExtrudedShapes(basePoly, t, 1, false, true);
		assertEquals(4, c.size());
		
		Iterator i = c.iterator();
	
		float[][] test4 = new float[][] {
				{0, 1, 1, 0, 0},
				{0, 0, 0, 0, 0},
				{0, 0, -0.999f, -0.999f, 0}};
		
		float[][] test3 = new float[][] {
				{1, 1, 1, 1, 1},
				{0, 1, 1, 0, 0},
				{0, 0, -0.999f, -0.999f, 0}};
		
		float[][] test2 = new float[][] {
				{1, 0, 0, 1, 1},
				{1, 1, 1, 1, 1},
				{0, 0, -0.999f, -0.999f, 0}};
			
		float[][] test1 = new float[][] {
				{0, 0, 0, 0, 0},
				{1, 0, 0, 1, 1},
				{0, 0, -0.999f, -0.999f, 0}};

		// The faces are expected from the last base edge, (0,1) to (0,0), back to the first, (0,0)
		// to (1,0). Each face keeps the edge at z 0 and reaches z -0.999 with the argument 1.
		assertEquals(Shape3D.makePolygon(new PointArray(test1)), i.next());
		assertEquals(Shape3D.makePolygon(new PointArray(test2)), i.next());
		assertEquals(Shape3D.makePolygon(new PointArray(test3)), i.next());
		assertEquals(Shape3D.makePolygon(new PointArray(test4)), i.next());

	}
	
	public void testExtrudedZeroHeightBar() {
		PointArray basePoly = new PointArray(
				new float[][] {
						{0, 1, 1, 0, 0},
						{0, 0, 0, 0, 0},
						{0, 0, 0, 0, 0}});
		Transform t = MatrixTransform.makeTranslate(0, 0, 0);
		// All y values are 0, so the ring (0,0),(1,0),(1,0),(0,0),(0,0) has two edges of zero
		// length. The assertion expects shapes only for the two edges of nonzero length.
		Collection c = ExtrudedShape3D.makeExtrudedShapes(basePoly, t, 1, false, true);
		assertEquals(2, c.size());
	}

}
