/*
 * Cuts a polyline to the rectangle cellBounds and returns the pieces inside it as a Boundary of
 * segments. clip resets needMove and last, then feeds each row to addPointToLine. That method
 * starts the first segment and passes each later, changed point to lineTo. lineTo classifies the
 * step from last by which ends lie inside the cell and adds edge crossings from findIntersection
 * or findClosestIntersectionPoint. last and needMove are instance fields shared across calls, so
 * clip is synchronized.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.SMath;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * The LineClipper class describes an algorithm that, given a linelike set of PointArray
 * data, will produce the bounds of the line segments that are contained within a selected
 * rectangular region.
 *
 *
 */
public final class LineClipper extends Clipper {
	private boolean needMove;
	private float[] last;
	
	
	public synchronized Boundary clip(PointArray points) {
		Boundary boundary = new Boundary();
		needMove = true;
		last = new float [] { Float.NaN, Float.NaN };
		
		for (int i = 0; i < points.length(); i++) {
			addPointToLine(boundary, points.getRow(i));
		}
		boundary.endSegment();
		return boundary;
	}
	
	private void addPointToLine(Boundary shape, float[] p) {
		// needMove is true only for the first point of a call; a first point outside the cell adds
		// nothing and just becomes the reference for the next step.
		if (needMove) {
			shape.endSegment();
			if (cellBounds.contains(p[0], p[1])) {
				shape.addToSegment(p);
			}
			needMove = false;
			last = p;
		} else if (rowsDifferent(p)) {
			lineTo(shape, p);
		}
	}
	
	private boolean rowsDifferent(float [] p) {
		for (int i = 0; i < p.length; i++) {
			if (p[i] != last[i])
				return true;
		}
		return false;
	}
	
	private void lineTo(Boundary shape, float[] p) {
		// If one point is in the cell, draw a line between it and the intersection with the cell edge
		// If neither point is in the cell, draw a line between the two intersections with the cell edges
		
		boolean lastIsGood = cellBounds.contains(last[0], last[1]); 
		// Rectangle2D.contains excludes the maximum x and y edges, so a point exactly on the right
		// or top edge counts as outside.
		boolean thisIsGood = cellBounds.contains(p[0], p[1]);
		float[] next = p;
		if (lastIsGood || thisIsGood ) {
			// Entering the cell starts a new segment at the edge crossing. Leaving appends the
			// crossing, and the next entry ends that segment. Staying inside just extends it.
			if (!lastIsGood) {
				float[] clip = findIntersection(last, next, cellBounds);
				shape.endSegment();
				shape.addToSegment(clip);
				shape.addToSegment(p);
			} else if (!thisIsGood) {
				float[] clip = findIntersection(last, next, cellBounds);
				shape.addToSegment(clip);
			} else {
				shape.addToSegment(p);
			}
		} else {
			// With both ends outside, the piece kept runs from the crossing nearest last to the
			// crossing nearest p, as a separate segment.
			if (cellBounds.intersectsLine(last[0], last[1], p[0], p[1])) {
				last = findClosestIntersectionPoint(last, next, cellBounds, last);
				next = findClosestIntersectionPoint(last, next, cellBounds, next);
				if (last != null && next != null) {
					shape.endSegment();
					shape.addToSegment(last);
					shape.addToSegment(next);
				}
			}
		}
		// last takes the raw point even when it was replaced by a crossing above, so the next step
		// starts from the true position.
		last = p;
	}
	
	/**
	 * Collects the crossings with all four edges and returns the one nearest target, or null if
	 * there are none. With crossings (0, 0.5) and (1, 0.5) and target (-1, 0.5), the squared
	 * distances are 1 and 4, so (0, 0.5) is returned.
	 */
	private float[] findClosestIntersectionPoint(float[] p1, float[] p2, Rectangle2D rect, final float [] target) {
		List points = new LinkedList();
		
		Line2D left = new Line2D.Float((float) rect.getMinX(), (float) rect.getMinY(), (float) rect.getMinX(), (float) rect.getMaxY());
		Line2D line = new Line2D.Float(p1[0], p1[1],p2[0],p2[1] );

		if (left.intersectsLine(line)) {
			points.add(SMath.getIntersection(left, p1, p2));
		}

		Line2D right = new Line2D.Float((float) rect.getMaxX(), (float) rect.getMinY(), (float) rect.getMaxX(), (float) rect.getMaxY());
		if (right.intersectsLine(line)) {
			points.add(SMath.getIntersection(right, p1, p2));
		}
		Line2D top = new Line2D.Float((float) rect.getMinX(), (float) rect.getMaxY(), (float) rect.getMaxX(), (float) rect.getMaxY());
		if (top.intersectsLine(line)) {
			points.add(SMath.getIntersection(top, p1, p2));
		}
		Line2D bottom = new Line2D.Float((float) rect.getMinX(), (float) rect.getMinY(), (float) rect.getMaxX(), (float) rect.getMinY());
		if (bottom.intersectsLine(line)) {
			points.add(SMath.getIntersection(bottom, p1, p2));
		}
		
		if (points.size() == 0)
			return null;
		
		// Handle multiple intersections by picking the closest one
		Collections.sort(points, new Comparator(){
			public int compare(Object o1, Object o2) {
				float [] p1 = (float[]) o1;
				float []p2 = (float[]) o2;
				double distance1 = distanceSq(p1, target);
				double distance2 = distanceSq(p2, target);
				if (distance1 < distance2)
					return -1;
				else if (distance1 > distance2)
					return 1;
				else
					return 0;
			}
		});
		return (float[]) points.get(0);
	}
	
	private double distanceSq(float[] p2, final float[] target) {
		float dx = p2[0] - target[0];
		float dy = p2[1] - target[1];
		return dx * dx + dy * dy;
	}
	
	/**
	 * Returns the crossing with the first edge hit, testing in the order left, right, top, bottom,
	 * where top lies at maxY.
	 */
	private float[] findIntersection(float[] p1, float[] p2, Rectangle2D rect) {
		Line2D left = new Line2D.Float((float) rect.getMinX(), (float) rect.getMinY(), (float) rect.getMinX(), (float) rect.getMaxY());
		Line2D line = new Line2D.Float(p1[0], p1[1],p2[0],p2[1] );

		if (left.intersectsLine(line)) {
			return 	SMath.getIntersection(left, p1, p2);
		}

		Line2D right = new Line2D.Float((float) rect.getMaxX(), (float) rect.getMinY(), (float) rect.getMaxX(), (float) rect.getMaxY());
		if (right.intersectsLine(line)) {
			return 	SMath.getIntersection(right, p1, p2);
		}
		Line2D top = new Line2D.Float((float) rect.getMinX(), (float) rect.getMaxY(), (float) rect.getMaxX(), (float) rect.getMaxY());
		if (top.intersectsLine(line)) {
			return 	SMath.getIntersection(top, p1, p2);
		}
		Line2D bottom = new Line2D.Float((float) rect.getMinX(), (float) rect.getMinY(), (float) rect.getMaxX(), (float) rect.getMinY());
		if (bottom.intersectsLine(line)) {
			return 	SMath.getIntersection(bottom, p1, p2);
		}
		return null;
	}
}
