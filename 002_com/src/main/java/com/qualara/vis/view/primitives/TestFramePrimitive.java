/*
 * Draws a FramePrimitive through a MockGraphicsProcessor and checks the recorded commands: twelve
 * cube edges, each recorded as a paint, a stroke and a line draw. Each drawn line is matched
 * against a list of expected end points through LineHelper. Each match is removed from the list,
 * so an expected line that is listed twice must be drawn twice.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.processors.MockGraphicsProcessor;
import com.qualara.vis.view.transform.OurAffineTransform;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class TestFramePrimitive extends TestCase {

	public void testCompleteCube() throws Exception {
		FramePrimitive primitive = new FramePrimitive(new SimpleIdentifier("id"), true, new Rectangle(0, 0, 1000, 1000));
		// Translating and then scaling maps (x, y) to (1000x, 1000 - 1000y), so (0,0) lands at
		// (0,1000) and (1,1) at (1000,0).
		OurAffineTransform transform=new OurAffineTransform();
		transform.translate(0,1000);
		transform.scale(1000,-1000);
		primitive.setTransforms(transform,transform);
		MockGraphicsProcessor g = new MockGraphicsProcessor();

		primitive.draw(g, new Rectangle2D.Double(0, 0, 1000, 1000));
		g.getGraphicsCommands();
		List list = g.getGraphicsCommands();
		final int cubeEdgeCount = 12;
		assertEquals(3 * cubeEdgeCount, list.size());

		// Zero-length entries and the repeated vertical pairs are matched like any other line.
		float[][] expected = {
				{0, 1000, 0, 1000},
				{0, 1000, 1000, 1000},
				{1000, 1000, 1000, 1000},
				{1000, 1000, 0, 1000},

				{1000, 0, 1000, 0},
				{1000, 0, 0, 0},
				{0, 0, 0, 0},
				{0, 0, 1000, 0},

				{0, 1000, 0, 0},
				{1000, 1000, 1000, 0},
				{0, 1000, 0, 0},
				{1000, 1000, 1000, 0},
		};
		List expectedLines = new ArrayList();
		for (int i = 0; i < expected.length; i++) {
			expectedLines.add(new LineHelper(expected[i][0], expected[i][1], expected[i][2], expected[i][3]));
		}


		int index = 0;
		// Commands are read in fixed groups of three: black paint, a stroke of width 1, then a
		// Line2D tagged with the id "id".
		for (int i = 0; i < cubeEdgeCount; i++) {
			MockGraphicsProcessor.SetPaintCommand paint = (MockGraphicsProcessor.SetPaintCommand) list.get(index);
			assertEquals(paint.getPaint(), Color.BLACK);
			MockGraphicsProcessor.SetStrokeCommand stroke = (MockGraphicsProcessor.SetStrokeCommand) list.get(index + 1);
			assertEquals(1.0, stroke.getStroke().getLineWidth(), 0.01);
			MockGraphicsProcessor.DrawShapeCommand drawShape = (MockGraphicsProcessor.DrawShapeCommand) list.get(index + 2);
			assertEquals("id", drawShape.getInfo().getId());
			Line2D line = (Line2D) drawShape.getShape();
			LineHelper lineHelper = new LineHelper(line);
			assertTrue("i=" + i + " (" + lineHelper + ")", expectedLines.contains(lineHelper));
			// Once removed, a line drawn more often than it is listed fails contains on its extra
			// occurrence.
			expectedLines.remove(lineHelper);

			index += 3;

		}
	}

	/**
	 * Float copy of a line's end points; the Line2D constructor narrows the doubles to float.
	 */
	class LineHelper {
		float x1, y1, x2, y2;

		private LineHelper(float x1, float y1, float x2, float y2) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}

		private LineHelper(Line2D line) {
			this.x1 = (float) line.getX1();
			this.y1 = (float) line.getY1();
			this.x2 = (float) line.getX2();
			this.y2 = (float) line.getY2();

		}

		/**
		 * Compares with !=, so coordinates must match exactly and a NaN never matches.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof LineHelper)) return false;

			final LineHelper littleHelper = (LineHelper) o;

			if (x1 != littleHelper.x1) return false;
			if (x2 != littleHelper.x2) return false;
			if (y1 != littleHelper.y1) return false;
			if (y2 != littleHelper.y2) return false;

			return true;
		}

		/**
		 * Combines the float bit pattern of each coordinate using the multiplier 29.
		 */
		@Override
		public int hashCode() {
			int result;
			result = Float.floatToIntBits(x1);
			result = 29 * result + Float.floatToIntBits(y1);
			result = 29 * result + Float.floatToIntBits(x2);
			result = 29 * result + Float.floatToIntBits(y2);
			return result;
		}

		@Override
		public String toString() {
			return "(" + x1 + "," + y1 + "," + x2 + "," + y2 + ")";
		}
	}
}
