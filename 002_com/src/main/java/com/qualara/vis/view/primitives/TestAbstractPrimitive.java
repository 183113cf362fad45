/*
 * Checks ShapeUtilities.makeShape, which turns a PointArray into a path, by walking the
 * PathIterator of the shape it returns. testMakeShapes feeds point data to one of two helpers.
 * testShapeDrawing checks the order of segment types, compares the subpath (MOVETO) and line
 * segment (LINETO) counts with the expected ones, and renders the shape. testNullResult expects
 * null. Each helper opens its own iterator, so one shape can be walked several times.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.styles.LabelLocation;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashSet;

import junit.framework.TestCase;

public class TestAbstractPrimitive extends TestCase {
	/**
	 * Pairs of (previous, current) segment types that may follow each other, stored as Points so
	 * HashSet equality compares both ints. CLOSE may only be followed by MOVETO, and quadratic or
	 * cubic types appear in no pair, so they are rejected.
	 */
	private static final Collection allowed = new HashSet();
	static {
		allowed.add(new Point(PathIterator.SEG_CLOSE, PathIterator.SEG_MOVETO));

		allowed.add(new Point(PathIterator.SEG_MOVETO, PathIterator.SEG_MOVETO));
		allowed.add(new Point(PathIterator.SEG_MOVETO, PathIterator.SEG_LINETO));
		allowed.add(new Point(PathIterator.SEG_MOVETO, PathIterator.SEG_CLOSE));

		allowed.add(new Point(PathIterator.SEG_LINETO, PathIterator.SEG_MOVETO));
		allowed.add(new Point(PathIterator.SEG_LINETO, PathIterator.SEG_CLOSE));
		allowed.add(new Point(PathIterator.SEG_LINETO, PathIterator.SEG_LINETO));
	}

	/**
	 * Points below are written as (first row, second row) at the same index. Repeated consecutive
	 * points add no segment: (0,0),(1,1),(1,1),(2,2),(3,3) gives 1 subpath of 3 segments, and
	 * (3,5) twice gives 1 subpath of none.
	 */
	public void testMakeShapes() throws Exception {
		testShapeDrawing(new float[][]{{0, 1}, {0, 1}}, 1, 1);
		testShapeDrawing(new float[][]{{0, 1, 2, 2, 3}, {0, 1, 1, 2, 3}}, 1, 4);
		testShapeDrawing(new float[][]{{3, 3}, {5, 5}}, 1, 0);
		testShapeDrawing(new float[][]{{3}, {5}}, 1, 0);
		testShapeDrawing(new float[][]{{0, 1, 1, 2, 3,}, {0, 1, 1, 2, 3}}, 1, 3);
		testShapeDrawing(new float[][]{{0, 1, 1, 0, 1,}, {0, 1, 1, 0, 1}}, 1, 3);
		testShapeDrawing(new float[][]{{0F, 1F, 1, 1, 1,}, {0, 1, 1, 1, 1}}, 1, 1);
		// Null is expected when no index has two valid numbers, as with empty rows or a NaN at
		// every index.
		testNullResult(new float[][]{new float[0], new float[0]});
		testNullResult(new float[][]{{Float.NaN}, {4}}); // invalid data - can't go any simpler
		testNullResult(new float[][]{{4}, {Float.NaN}}); // invalid data - can't go any simpler
		testNullResult(new float[][]{{4, 5}, {Float.NaN, Float.NaN}});
		testNullResult(new float[][]{{4, Float.NaN}, {Float.NaN, 5}});

		// test line breaks (NaN)
		// test the joiner as well
		testShapeDrawing(new float[][]{{0, 1F, 2, 2, 3}, {Float.NaN, 1, 1, 2, 3}}, 1, 3);
		testShapeDrawing(new float[][]{{Float.NaN, 1F, 2, 2, 3}, {0, 1, 1, 2, 3}}, 1, 3);
		testShapeDrawing(new float[][]{{1, 2, 2, 3, 0}, {1, 1, 2, 3, Float.NaN}}, 1, 3);
		testShapeDrawing(new float[][]{{1, 2, 2, 3, Float.NaN}, {1, 1, 2, 3, 0}}, 1, 3);
		// In the middle a NaN splits the path: (0,0),(1,2) and (2,2),(3,3) give 2 subpaths of 1
		// segment each.
		testShapeDrawing(new float[][]{{0F, 1F, 1, 2, 3}, {0, 2, Float.NaN, 2, 3}}, 2, 2);
		testShapeDrawing(new float[][]{{0F, 1F, Float.NaN, 2, 3}, {0, 1, 1, 2, 3}}, 2, 2);
		testShapeDrawing(new float[][]{{0F, 1F, 2, 2, 3}, {0, 1, 1, Float.NaN, 3}}, 2, 2);
		testShapeDrawing(new float[][]{{0F, 1F, 2, Float.NaN, 3}, {0, 1, 1, 2, 3}}, 2, 2);
		testShapeDrawing(new float[][]{{0F, Float.NaN, 3, 2, 3}, {0, 1, 1, 2, 3}}, 2, 2);
		testShapeDrawing(new float[][]{{0F, 1F, 2, 2, 3}, {0, Float.NaN, 1, 2, 3}}, 2, 2);
		// An isolated valid point still starts a subpath with no segment: (0,0), (3,1) and (3,3)
		// give 3 subpaths and 0 segments.
		testShapeDrawing(new float[][]{{0F, Float.NaN, 3, Float.NaN, 3}, {0, 1, 1, 2, 3}}, 3, 0);

		// test 2 NaNs together
		testShapeDrawing(new float[][]{{0F, 0, 1, 2, Float.NaN, 3}, {Float.NaN, 0, Float.NaN, 1, 3, 4}}, 3, 0);
	}

	/**
	 * Asserts null for both values of the close flag.
	 */
	private void testNullResult(final float[][] data) {
		// test normal shape
		final PointArray points = new PointArray(data);
		MakeShapeExposer primitive = new MakeShapeExposer();
		Shape s = primitive.make(points, false);
		assertEquals(null, s);

		// test closed shape
		s = primitive.make(points, true);
		assertEquals(null, s);
	}

	/**
	 * After the shape checks, it is drawn and filled on a 100x100 image so Java2D must accept the
	 * path. An exception prints the point data to stderr and is rethrown.
	 */
	private void testShapeDrawing(final float[][] data, int expectedItems, int expectedSegments) throws Exception {
		final PointArray points = new PointArray(data);

		try {
			// test normal shape
			final MakeShapeExposer primitive = new MakeShapeExposer();
			Graphics2D g = new BufferedImage(100, 100, BufferedImage.TYPE_4BYTE_ABGR).createGraphics();
			Shape s = primitive.make(points, false);

			testValidity(s);
			assertEquals("Expected " + expectedItems + " items in" + describe(s), expectedItems, countItems(s));
			assertEquals("Expected " + expectedSegments + " segments in" + describe(s), expectedSegments, countSegments(s));

			g.draw(s);
			g.fill(s);
		} catch (Exception ex) {
			System.err.print("Failed on " + points + " OPEN");
			throw ex;
		}

		try {
			final MakeShapeExposer primitive = new MakeShapeExposer();
			Graphics2D g = new BufferedImage(100, 100, BufferedImage.TYPE_4BYTE_ABGR).createGraphics();
			Shape s = primitive.make(points, false);
			testValidity(s);
			assertEquals("Expected " + expectedItems + " items in" + describe(s), expectedItems, countItems(s));
			assertEquals("Expected " + expectedSegments + " segments in" + describe(s), expectedSegments, countSegments(s));
			g.draw(s);
			g.fill(s);
		} catch (Exception ex) {
			System.err.print("Failed on " + points + " CLOSED");
			throw ex;
		}
	}

	/**
	 * Counts only LINETO entries; six floats hold the coordinates of any segment type.
	 */
	private int countSegments(Shape s) {
		float[] point = new float[6];
		int n = 0;
		PathIterator it = s.getPathIterator(null);
		while (!it.isDone()) {
			if (it.currentSegment(point) == PathIterator.SEG_LINETO) ++n;
			it.next();
		}
		return n;
	}

	/**
	 * Builds text for assertion messages, giving each segment as its type code and first
	 * coordinate pair.
	 */
	private String describe(Shape s) {
		String result = "";
		float[] point = new float[6];
		final PathIterator it = s.getPathIterator(null);
		while (!it.isDone()) {
			int val = it.currentSegment(point);
			result += " " + val + "(" + point[0] + "," + point[1] + ")";
			it.next();
		}
		return result;
	}

	private int countItems(Shape s) {
		float[] point = new float[6];
		int n = 0;
		PathIterator it = s.getPathIterator(null);
		while (!it.isDone()) {
			if (it.currentSegment(point) == PathIterator.SEG_MOVETO) ++n;
			it.next();
		}
		return n;
	}

	/**
	 * Starting from CLOSE forces the first segment to be MOVETO, and an empty path passes. The
	 * final check pairs the last type with a following MOVETO, so a path may end on MOVETO, LINETO
	 * or CLOSE.
	 */
	private void testValidity(Shape s) {
		PathIterator it = s.getPathIterator(null);
		float[] point = new float[6];
		int last = PathIterator.SEG_CLOSE;
		while (!it.isDone()) {
			int current = it.currentSegment(point);
			if (!allowed.contains(new Point(last, current)))
				throw new IllegalStateException("Cannot have a " + last + " followed by a " + current);
			last = current;
			it.next();
		}
		if (!allowed.contains(new Point(last, PathIterator.SEG_MOVETO)))
			throw new IllegalStateException("Cannot finish with a " + last);
	}

	/**
	 * Exposes ShapeUtilities.makeShape() to the tests.
	 */
	private static class MakeShapeExposer extends Primitive {
		MakeShapeExposer() {
			super(null, new Rectangle(0, 0, 100, 100));
		}

		private Shape make(PointArray points, boolean close) {
			return ShapeUtilities.makeShape(points, close);
		}

		/**
		 * These overrides return null or do nothing; the tests only call make.
		 */
		@Override
		protected LabelLocation getAutoLabelLocation() {
			return null;
		}

		public void draw(GraphicsProcessor g, Rectangle2D bounds) throws VisualizationException {
		}

		public void drawLabels(GraphicsProcessor g, Rectangle2D bounds) {
		}

		@Override
		protected void unprepare() {
		}
	}
}
