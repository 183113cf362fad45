/*
 * Checks how a polygon wrapped as a Shape3DObject is cut by a z clipping plane, and how pairs of
 * such objects are judged for drawing order. Each order test builds a second polygon and sets it
 * against the reference square from setUp. It then asserts canBeDrawnBehind both ways, and in some
 * tests also cantDrawBehindButOtherCan and compareTo. The cases cover one shape wholly in front,
 * equal depth, separate x or y extents, planes that meet outside the overlap, true intersection, a
 * U shape wrapped around the square, coplanar shapes and a square sitting in a notch.
 */
package com.qualara.vis.processors;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;

public class Graphics3DObjectTest extends ExtendedTestCase { // NO_UCD

	/**
	 * Reference unit square over x and y from 1 to 2 at constant z 0.6; setUp rebuilds it before
	 * every test, so a test that reassigns it affects no other test.
	 */
	private Shape3D shape3D;
	private GraphicsState graphicsState;
	/**
	 * The reference square wrapped with last argument 2; most tests build the object they compare
	 * against it with argument 1.
	 */
	private Graphics3DObject shape3D2;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		shape3D = Shape3D.makePolygon(new PointArray(new float[][] {
				{1f, 1f, 2f, 2f}, {1f, 2f, 2f, 1f}, {0.6f, 0.6f, 0.6f, 0.6f}
		}));
		graphicsState = new GraphicsState();
		shape3D2 = new Shape3DObject(graphicsState, shape3D, null, 2);
	}

	public void test() {
		float[][] data = {{99, 179, 197, 117, 99},
				{111, 157, 146, 100, 111},
				{0.49f, 0.76f, 0.7f, 0.43f, 0.49f}};
		Shape3D d = Shape3D.makePolygon(new PointArray(data));
		Graphics3DObject object1 = new Shape3DObject(graphicsState, d, null, 0);
		// Cuts at z = 0.59 and keeps the higher-z side. The edge from (99,111,0.49) to
		// (179,157,0.76) reaches 0.59 at t = 0.10/0.27 ≈ 0.370, so x ≈ 99 + 80·0.370 = 128.63 and
		// y ≈ 111 + 46·0.370 = 128.04, the first expected point.
		Shape3DObject split = (Shape3DObject)object1.split(ClippingPlane.makeZPlane(0.59f, true));
		Shape3D shape3D = split.get3DShape();
		PointArray expected = new PointArray(new float[][] {
				{128.63f, 179, 197, 164.41f, 128.63f},
				{128.04f, 157, 146, 127.26f, 128.04f},
				{0.59f, 0.76f, 0.7f, 0.59f, 0.59f}
		});
		assertEquals(expected, shape3D.getFillPoints(), 0.005f);	
		// Stroke points match the fill points except the last, which is expected to be positive
		// infinity rather than a repeat of the first point.
		expected = new PointArray(new float[][] {
				{128.63f, 179, 197, 164.41f, Float.POSITIVE_INFINITY},
				{128.04f, 157, 146, 127.26f, Float.POSITIVE_INFINITY},
				{0.59f, 0.76f, 0.7f, 0.59f, Float.POSITIVE_INFINITY}
		});
		assertEquals(expected, shape3D.getStrokePoints(), 0.005f);
		// Same plane, other side. The edge from (197,146,0.7) to (117,100,0.43) meets 0.59 at t =
		// 0.11/0.27 ≈ 0.407, giving 164.41,127.26, so both pieces share the two cut points.
		split = (Shape3DObject) object1.split(ClippingPlane.makeZPlane(0.59f, false));
		shape3D = split.get3DShape();
		expected = new PointArray(new float[][] {
				{99, 128.63f, 164.41f, 117, 99},
				{111, 128.04f, 127.26f, 100, 111},
				{0.49f, 0.59f, 0.59f, 0.43f, 0.49f}
		});
		assertEquals(expected, shape3D.getFillPoints(), 0.005f);
	}
	
	/**
	 * A flat square at z 0.5 covers the same area as the reference at 0.6, so one lies wholly
	 * behind the other, and compareTo is expected to put shape3D1 first.
	 */
	public void testOneInFront() {
		final Shape3D shape = Shape3D.makePolygon(new PointArray(new float[][] {
				{1f, 1f, 2f, 2f}, {1f, 2f, 2f, 1f}, {0.5f, 0.5f, 0.5f, 0.5f}
		}));
		Graphics3DObject shape3D1 = new Shape3DObject(graphicsState, shape, null, 1);
		assertTrue(shape3D1.canBeDrawnBehind(shape3D2));
		assertFalse(shape3D2.canBeDrawnBehind(shape3D1));
		assertTrue(shape3D2.cantDrawBehindButOtherCan(shape3D1));
		assertEquals(-1, shape3D1.compareTo(shape3D2));
		assertEquals(1, shape3D2.compareTo(shape3D1));
	}
	
	/**
	 * Same depth 0.6 with overlapping x and y ranges, so each object can be drawn behind the
	 * other, yet compareTo still returns -1 and 1 rather than 0.
	 */
	public void testEqualZ() {
		final Shape3D shape = Shape3D.makePolygon(new PointArray(new float[][] {
				{1.5f, 1.5f, 2.1f, 2.1f}, {1f, 2f, 2f, 1f}, {0.6f, 0.6f, 0.6f, 0.6f}
		}));
		Graphics3DObject shape3D1 = new Shape3DObject(graphicsState, shape, null, 1);
		assertTrue(shape3D1.canBeDrawnBehind(shape3D2));
		assertTrue(shape3D2.canBeDrawnBehind(shape3D1));
		assertEquals(-1, shape3D1.compareTo(shape3D2));
		assertEquals(1, shape3D2.compareTo(shape3D1));
	}
	
	/**
	 * The x range 3 to 4 does not meet the reference's 1 to 2, so order is free both ways even
	 * though the depths differ.
	 */
	public void testXExtentsSeparate() {
		final Shape3D shape = Shape3D.makePolygon(new PointArray(new float[][] {
				{3f, 4f, 3f, 4f}, {1f, 2f, 2f, 1f}, {0.5f, 0.5f, 0.5f, 0.5f}
		}));
		Graphics3DObject shape3D1 = new Shape3DObject(graphicsState, shape, null, 1);
		assertTrue(shape3D1.canBeDrawnBehind(shape3D2));
		assertTrue(shape3D2.canBeDrawnBehind(shape3D1));
		assertEquals(-1, shape3D1.compareTo(shape3D2));
		assertEquals(1, shape3D2.compareTo(shape3D1));
	}
	
	public void testYExtentsSeparate() {
		final Shape3D shape = Shape3D.makePolygon(new PointArray(new float[][] {
				{1f, 1f, 2f, 2f}, {3f, 4f, 4f, 3f}, {0.5f, 0.5f, 0.5f, 0.5f}
		}));
		Graphics3DObject shape3D1 = new Shape3DObject(graphicsState, shape, null, 1);
		assertTrue(shape3D1.canBeDrawnBehind(shape3D2));
		assertTrue(shape3D2.canBeDrawnBehind(shape3D1));
		assertEquals(-1, shape3D1.compareTo(shape3D2));
		assertEquals(1, shape3D2.compareTo(shape3D1));
	}
	
	/**
	 * The tilted plane z = 0.5 + 0.2(x − 1.5)/8.5 stays below 0.6 over the shared x range 1.5 to
	 * 2, about 0.512 at x = 2. It reaches 0.6 only near x = 5.75, outside the reference, so only
	 * shape3D1 may go behind.
	 */
	public void testPlanesCut() {
		final Shape3D shape = Shape3D.makePolygon(new PointArray(new float[][] {
				{1.5f, 1.5f, 10f, 10f}, {1f, 2f, 2f, 1f}, {0.5f, 0.5f, 0.7f, 0.7f}
		}));
		Graphics3DObject shape3D1 = new Shape3DObject(graphicsState, shape, null, 1);
		assertTrue(shape3D1.canBeDrawnBehind(shape3D2));
		assertFalse(shape3D2.canBeDrawnBehind(shape3D1));
		assertTrue(shape3D2.cantDrawBehindButOtherCan(shape3D1));
	}
	
	/**
	 * z falls from 0.7 at x = 1 to 0.5 at x = 2 and crosses the reference's 0.6 at x = 1.5, so all
	 * four checks are expected to be false.
	 */
	public void testIntersectingShapes() {
		final Shape3D shape = Shape3D.makePolygon(new PointArray(new float[][] {
				{1f, 1f, 2f, 2f}, {1f, 2f, 2f, 1f}, {0.7f, 0.7f, 0.5f, 0.5f}
		}));
		Graphics3DObject shape3D1 = new Shape3DObject(graphicsState, shape, null, 1);
		assertFalse(shape3D1.canBeDrawnBehind(shape3D2));
		assertFalse(shape3D1.cantDrawBehindButOtherCan(shape3D2));
		assertFalse(shape3D2.canBeDrawnBehind(shape3D1));
		assertFalse(shape3D2.cantDrawBehindButOtherCan(shape3D1));
	}
	
	/**
	 * U-shaped polygon whose depth rises from 0.1 to 1.1 around the reference square, so it is
	 * partly behind and partly in front, and all four checks are false.
	 */
	public void testWrappingUCase() {
		final Shape3D shape = Shape3D.makePolygon(new PointArray(new float[][] {
				{0, 0, 3, 3, 1.8f, 1.8f, 1.2f, 1.2f}, {0, 3, 3, 0, 0, 2.5f, 2.5f, 0}, {0.1f, 0.1f, 1.1f, 1.1f, 0.7f, 0.7f, 0.5f, 0.5f}
		}));
		Graphics3DObject shape3D1 = new Shape3DObject(graphicsState, shape, null, 1);
		assertFalse(shape3D1.canBeDrawnBehind(shape3D2));
		assertFalse(shape3D1.cantDrawBehindButOtherCan(shape3D2));
		assertFalse(shape3D2.canBeDrawnBehind(shape3D1));
		assertFalse(shape3D2.cantDrawBehindButOtherCan(shape3D1));
	}
	
	/**
	 * Both polygons satisfy z = 0.9 − 0.2x, so they lie in one plane and each may be drawn behind
	 * the other.
	 */
	public void testCoplanar() {
		final Shape3D shape = Shape3D.makePolygon(new PointArray(new float[][] {
				{1f, 1f, 2f, 2f}, {1f, 2f, 2f, 1f}, {0.7f, 0.7f, 0.5f, 0.5f}
		}));
		final Shape3D shape2 = Shape3D.makePolygon(new PointArray(new float[][] {
				{1.5f, 1.5f, 2.5f, 2.5f}, {1f, 2f, 2f, 1f}, {0.6f, 0.6f, 0.4f, 0.4f}
		}));
		Graphics3DObject shape3D1 = new Shape3DObject(graphicsState, shape, null, 1);
		Graphics3DObject shape3D2 = new Shape3DObject(graphicsState, shape2, null, 2);
		assertTrue(shape3D1.canBeDrawnBehind(shape3D2));
		assertTrue(shape3D2.canBeDrawnBehind(shape3D1));
	}
	
	/**
	 * Over the shared x range 2 to 3, p runs from 0.55 down to 0.475 while q runs from 0.6 up to
	 * 0.7, so p is behind q there and the order holds only one way.
	 */
	public void testPOnOppositeSideOfQPlane() {
		final Shape3D shape = Shape3D.makePolygon(new PointArray(new float[][] {
				{2f, 2f, 4f, 4f}, {1f, 2f, 2f, 1f}, {0.55f, 0.55f, 0.4f, 0.4f}
		}));
		final Shape3D shape2 = Shape3D.makePolygon(new PointArray(new float[][] {
				{1f, 1f, 3f, 3f}, {1f, 2f, 2f, 1f}, {0.5f, 0.5f, 0.7f, 0.7f}
		}));
		Graphics3DObject p = new Shape3DObject(graphicsState, shape, null, 1);
		Graphics3DObject q = new Shape3DObject(graphicsState, shape2, null, 2);
		assertTrue(p.canBeDrawnBehind(q));
		assertFalse(q.canBeDrawnBehind(p));
	}
	
	/**
	 * Reassigns the field and shadows shape3D2 with a local square that tilts from z 0.6 down to
	 * 0.4.
	 */
	public void testProjectionsOverlap() {
		shape3D = Shape3D.makePolygon(new PointArray(new float[][] {
				{1f, 1f, 2f, 2f}, {1f, 2f, 2f, 1f}, {0.6f, 0.6f, 0.4f, 0.4f}
		}));
		Graphics3DObject shape3D2 = new Shape3DObject(graphicsState, shape3D, null, 2);
		// The U shape at z 0.5 has a notch over x 0.8 to 2.2 below y 2.5 that holds the square's
		// footprint of x 1 to 2 and y 1 to 2, so the bounds overlap while the areas do not.
		final Shape3D shape = Shape3D.makePolygon(new PointArray(new float[][] {
				{0, 0, 3, 3, 2.2f, 2.2f, 0.8f, 0.8f}, {0, 3, 3, 0, 0, 2.5f, 2.5f, 0},
				{0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f}
		}));
		Graphics3DObject shape3D1 = new Shape3DObject(graphicsState, shape, null, 1);
		assertTrue(shape3D1.canBeDrawnBehind(shape3D2));
		assertTrue(shape3D2.canBeDrawnBehind(shape3D1));
	}
}
