/*
 * Checks RectangleTree's intersection scores, line-crossing totals, nearest-shape lookup and
 * removal. The expected values come from a brute-force sum over the same 1000 seeded rectangles
 * that are added to the tree. The tree's second construction argument varies across tests (0, 1,
 * 2, 4, 6), but every rectangle test compares against the same brute-force sum, so results must
 * not depend on that argument.
 */
package com.qualara.vis.graphLayout;

import com.qualara.vis.util.RectangleUtilities;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import junit.framework.TestCase;

public class TestRectangleTree extends TestCase {
	/**
	 * Raw list of java.awt.Rectangle, rebuilt before each test by setUp; iSectArea reads it as the
	 * reference set.
	 */
	private List rectangles;

	protected void setUp() throws Exception {
		rectangles = new LinkedList();
		// The fixed seed gives the same rectangles every run. Sizes are 0..19 and corners 0..127,
		// so some rectangles reach past the 128-wide tree bounds.
		final Random random = new Random(12347);
		for (int i = 0; i < 1000; i++) {
			// Build up some mostly small overlapping rectangles of different
			// sizes
			int h = random.nextInt(20);
			int w = random.nextInt(20);
			int y = random.nextInt(128);
			int x = random.nextInt(128);
			rectangles.add(new Rectangle(x, y, w, h));
		}
	}
	
	/**
	 * Each expected value matches how many stored lines the query crosses. For example,
	 * (3,2)-(3,6) crosses the diagonal at (3,3) and the horizontal line at (3,5), giving 2.
	 */
	public void testLines() {
		RectangleTree tree = RectangleTree.make(new Rectangle(0,0,9,9), 6);
		tree.add(new Line2D.Double(0,0,9,9));
		assertEquals(0.0, tree.calculateTotalIntersection(new Line2D.Double(0,5,4,5)), 0.001);
		tree.add(new Line2D.Double(0,5,4,5));
		assertEquals(2.0, tree.calculateTotalIntersection(new Line2D.Double(3,2,3,6)), 0.001);
		tree.add(new Line2D.Double(3,2,3,6));
		// (5,8)-(7,2) meets the diagonal y=x at t=3/8, x=5.75. It reaches y=5 only at x=6, beyond
		// the horizontal segment's 0..4, so the total is 1.
		assertEquals(1.0, tree.calculateTotalIntersection(new Line2D.Double(5,8,7,2)), 0.001);
		tree.add(new Line2D.Double(5,8,7,2));
		assertEquals(0.0, tree.calculateTotalIntersection(new Line2D.Double(5,4,4,2)), 0.001);
		tree.add(new Line2D.Double(5,4,4,2));
		assertEquals(5.0, tree.calculateTotalIntersection(new Line2D.Double(0,6,8,2)), 0.001);
	}

	public void testAllAtTop () {
		RectangleTree tree = RectangleTree.make(new Rectangle(0,0,128,128), 0);
		Iterator i = rectangles.iterator();
		while (i.hasNext()) {
			tree.add((Rectangle) i.next());
		}
		// Three queries of different size and position are each compared with the brute-force
		// total.
		Rectangle2D r = new Rectangle(20,20,10,20);
		assertEquals(iSectArea(r), tree.calculateTotalIntersection(r), 0.0001);
		r = new Rectangle(20,10,90,20);
		assertEquals(iSectArea(r), tree.calculateTotalIntersection(r), 0.0001);
		r = new Rectangle(60,60,20,20);
		assertEquals(iSectArea(r), tree.calculateTotalIntersection(r), 0.0001);
	}
	
	public void testNearestNeighbor() {
		RectangleTree tree = RectangleTree.make(new Rectangle(0,0,100,100), 4);
		// Zero-size rectangles sit on a grid of multiples of 5 from 0 to 100, 21 by 21 points.
		for (int x = 0; x <= 100; x += 5) {
			for (int y = 0; y <= 100; y += 5) {
				tree.add(new Rectangle(x, y, 0,0));
			}
		}
		Shape s = tree.getClosest(new Point(20, 20));
		assertEquals(new Rectangle(20, 20, 0, 0), s);
		// (15,25) is about 2.83 away, while (10,25) and (15,20) are about 3.61, so the answer is
		// unique.
		s = tree.getClosest(new Point(13, 23));
		assertEquals(new Rectangle(15, 25, 0, 0), s);
		// Each point 1 off (50,50) diagonally is about 1.41 from it and at least 4 from any other
		// grid point.
		s = tree.getClosest(new Point(51, 51));
		assertEquals(new Rectangle(50, 50, 0, 0), s);
		s = tree.getClosest(new Point(49, 51));
		assertEquals(new Rectangle(50, 50, 0, 0), s);
		s = tree.getClosest(new Point(51, 49));
		assertEquals(new Rectangle(50, 50, 0, 0), s);
		s = tree.getClosest(new Point(49, 49));
		assertEquals(new Rectangle(50, 50, 0, 0), s);
	}

	public void testManyLevels() {
		RectangleTree tree = RectangleTree.make(new Rectangle(0,0,128,128), 6);
		Iterator i = rectangles.iterator();
		while (i.hasNext()) {
			tree.add((Rectangle) i.next());
		}
		Rectangle2D r = new Rectangle(20,20,10,20);
		assertEquals(iSectArea(r), tree.calculateTotalIntersection(r), 0.0001);
		r = new Rectangle(20,10,90,20);
		assertEquals(iSectArea(r), tree.calculateTotalIntersection(r), 0.0001);
		r = new Rectangle(60,60,20,20);
		assertEquals(iSectArea(r), tree.calculateTotalIntersection(r), 0.0001);
	}

	public void testOneLevel() {
		RectangleTree tree = RectangleTree.make(new Rectangle(0,0,128,128), 1);
		Iterator i = rectangles.iterator();
		while (i.hasNext()) {
			tree.add((Rectangle) i.next());
		}
		Rectangle2D r = new Rectangle(20,20,10,20);
		assertEquals(iSectArea(r), tree.calculateTotalIntersection(r), 0.0001);
		r = new Rectangle(20,10,90,20);
		assertEquals(iSectArea(r), tree.calculateTotalIntersection(r), 0.0001);
		r = new Rectangle(60,60,20,20);
		assertEquals(iSectArea(r), tree.calculateTotalIntersection(r), 0.0001);
	}	
	
	public void testRemoveandAdd() {
		RectangleTree tree = RectangleTree.make(new Rectangle(0,0,128,128), 2);
		Iterator i = rectangles.iterator();
		while (i.hasNext()) {
			tree.add((Rectangle) i.next());
		}
		// Adding an existing rectangle a second time makes the tree and the list each hold two
		// copies.
		Rectangle special = (Rectangle) rectangles.get(4);
		tree.add(special);
		rectangles.add(special);
		Rectangle2D r = new Rectangle(20,20,10,20);
		assertEquals(iSectArea(r), tree.calculateTotalIntersection(r), 0.0001);
		// The list's remove drops one occurrence, so the matching assertion expects removeShape to
		// take out exactly one copy per call.
		tree.removeShape(special);
		rectangles.remove(special);
		r = new Rectangle(20,20,10,20);
		assertEquals(iSectArea(r), tree.calculateTotalIntersection(r), 0.0001);
		tree.removeShape(special);
		rectangles.remove(special);
		r = new Rectangle(20,20,10,20);
		assertEquals(iSectArea(r), tree.calculateTotalIntersection(r), 0.0001);
	}

	/**
	 * Brute-force reference: sums getIntersectionNastiness of r with every listed rectangle that
	 * passes the intersects test.
	 */
	private double iSectArea(Rectangle2D r) {
		double result = 0;
		Iterator i = rectangles.iterator();
		while (i.hasNext()) {
			Rectangle t = (Rectangle) i.next();
			// The intersects test uses r as returned by RectangleUtilities.expand with a 0.0001
			// margin, while the score itself uses the unadjusted r.
			Rectangle2D tmp = RectangleUtilities.expand(r, 0.0001);
			if (tmp.intersects(t)) {
				result += RectangleTree.getIntersectionNastiness(r, t);
			}
		}
		return result;
	}
}
