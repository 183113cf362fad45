/*
 * Turns each point array of a Boundary into a closed polygon outlining a line of varying width,
 * and collects the polygons in one GeneralPath. Consecutive points become PathLine segments whose
 * offset at each end is the value in the array's last dimension. Each segment computes offset
 * points on both sides when it is built. The outline runs forward along the ccw offsets, then back
 * along the cw offsets. Neighbouring segments are joined at the crossing of their offset edges or
 * by both offset points.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.util.PointArray;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

public class PathLine extends Line2D.Double {
	
	/**
	 * Arrays with fewer than two points yield no path lines, so makePath returns null and nothing
	 * is added for them.
	 */
	public static GeneralPath makePath(Boundary boundary) {
		// Point arrays containing NaN coordinates are skipped.
		GeneralPath gp = new GeneralPath();
		Iterator iter = boundary.iterator();
		while(iter.hasNext()) {
			PointArray pa = (PointArray) iter.next();
			// A NaN in x or y anywhere drops the whole array; the value dimension is not checked.
			ArrayList nans = new ArrayList();
			for (int i = 0; i < pa.length() ; i++) {
				float x = pa.get(0, i);
				float y = pa.get(1, i);
				if (java.lang.Float.isNaN(x) || java.lang.Float.isNaN(y))
					nans.add(new Integer(i));
			}
			if (nans.isEmpty()) {
				Point2D.Double[] path = makePath(makePathLines(pa));
				addSegment(gp, path);
			}
		}
		return gp;
	}
	
	/**
	 * For one segment the outline is ccwNormal1, ccwNormal2, cwNormal2, cwNormal1; with more
	 * segments, join nodes are inserted between each pair on both sides.
	 */
	private static Point2D.Double[] makePath(PathLine[] pathLines) {
		if (pathLines==null || pathLines.length==0) return null;
		
		ArrayList nodeList = new ArrayList();
		
		for (int i = 0; i < pathLines.length; i++)
			addNodesToListForward(pathLines, nodeList, i);
		// The first segment's cw start is added after the backward pass, so the cw walk ends there
		// and closePath links it back to the first node.
		Point2D.Double startPoint = pathLines[0].cwNormal1;

		for (int i = pathLines.length - 1; i > -1; i--)
			addNodesToListBackward(pathLines, nodeList, i);

		nodeList.add(startPoint);
		
		if (nodeList.isEmpty()) return null;

		Point2D.Double[] pointArray = new Point2D.Double[nodeList.size()];
		pointArray = (Point2D.Double[]) nodeList.toArray(pointArray);
		
		return pointArray;
	}
	
	private static void addSegment(GeneralPath gp, Point2D.Double[] path) {
		if (path==null || path.length < 1)
			return;
		gp.moveTo((float) path[0].x, (float) path[0].y);
		for (int i = 1; i < path.length; i++)
			gp.lineTo((float) path[i].x, (float) path[i].y);
		gp.closePath();
}
	
	private static PathLine[] makePathLines(PointArray pa) {
		// n points give n-1 segments, and Math.max keeps the array size at zero for an empty
		// array.
		PathLine[] pathLines = new PathLine[Math.max(0, pa.length() - 1)];
		// The last dimension holds the per-point offset, e.g. index 2 when points are x, y and a
		// value; only dimensions 0 and 1 give position.
		int valueDim = pa.dimensionCount() - 1;
		for (int i = 0; i < pathLines.length; i++)
			pathLines[i] = new PathLine(getPoint(pa, i), getPoint(pa, i + 1), pa.get(valueDim, i), pa.get(valueDim, i + 1));
		return pathLines;
	}
	
	private static Point2D getPoint(PointArray pa, int i) {
		return new Point2D.Float(pa.get(0,i), pa.get(1,i));
	}

	private static void addNodesToListForward(PathLine[] pathLines, ArrayList nodeList, int i) {
		// The first segment contributes its ccw start, each later one is joined to its
		// predecessor, and the last also adds its ccw end.
		if (i==0) {
			Point2D.Double initialNode = pathLines[0].ccwNormal1;
			nodeList.add(initialNode);
		}
		else {
			addNodeCCW(pathLines[i - 1], pathLines[i], nodeList);
		}
		if (i==pathLines.length - 1) {
			Point2D.Double lastNode = pathLines[i].ccwNormal2;
			nodeList.add(lastNode);
		}
	}

	private static void addNodesToListBackward(PathLine[] pathLines, ArrayList nodeList, int i) {
		if (i==pathLines.length - 1) {
			Point2D.Double initialNode = pathLines[i].cwNormal2;
			nodeList.add(initialNode);
		}
		else {
			addNodeCW(pathLines[i + 1], pathLines[i], nodeList);
		}
	}
	
	private static void addNodeCCW(PathLine pl1, PathLine pl2, ArrayList nodeList) {
		
		if (pl1.ccwNormal2.x == pl2.ccwNormal1.x && pl1.ccwNormal2.y == pl2.ccwNormal1.y) {
			Point2D.Double node = new Point2D.Double(pl1.ccwNormal2.x, pl1.ccwNormal2.y);
			nodeList.add(node);
		}
		else {
			// When the next segment's end lies on the side relativeCCW reports as 1 and the two
			// ccw offset edges cross, their crossing replaces both endpoints; in every other case
			// both endpoints are added, leaving a short edge between them.
			int test = pl1.relativeCCW(pl2.x2, pl2.y2);
			if (test == 1) {
				if (Line2D.linesIntersect(pl1.ccwNormal1.x, pl1.ccwNormal1.y, pl1.ccwNormal2.x, pl1.ccwNormal2.y,
						pl2.ccwNormal1.x, pl2.ccwNormal1.y, pl2.ccwNormal2.x, pl2.ccwNormal2.y)) {
					Point2D.Double node = getIntersection(pl1.ccwNormal1.x, pl1.ccwNormal1.y, pl1.ccwNormal2.x, pl1.ccwNormal2.y,
							pl2.ccwNormal1.x, pl2.ccwNormal1.y, pl2.ccwNormal2.x, pl2.ccwNormal2.y);
					nodeList.add(node);
				}
				else {
					nodeList.add(pl1.ccwNormal2);
					nodeList.add(pl2.ccwNormal1);
				}
			}
			else {
				nodeList.add(pl1.ccwNormal2);
				nodeList.add(pl2.ccwNormal1);
			}
		}
	}
	
	private static void addNodeCW(PathLine pl1, PathLine pl2, ArrayList nodeList) {
		
		// Mirrors addNodeCCW on the cw side, testing pl2's start for -1; here pl1 is the later
		// segment.
		int test = pl1.relativeCCW(pl2.x1, pl2.y1);
		if (test == -1) {
			if (Line2D.linesIntersect(pl1.cwNormal1.x, pl1.cwNormal1.y, pl1.cwNormal2.x, pl1.cwNormal2.y,
					pl2.cwNormal1.x, pl2.cwNormal1.y, pl2.cwNormal2.x, pl2.cwNormal2.y)) {
				Point2D.Double node = getIntersection(pl1.cwNormal2.x, pl1.cwNormal2.y, pl1.cwNormal1.x, pl1.cwNormal1.y,
						pl2.cwNormal1.x, pl2.cwNormal1.y, pl2.cwNormal2.x, pl2.cwNormal2.y);
				nodeList.add(node);
			}
			else {
				nodeList.add(pl1.cwNormal1);
				nodeList.add(pl2.cwNormal2);
			}
		}
		else {
			nodeList.add(pl1.cwNormal1);
			nodeList.add(pl2.cwNormal2);
		}
	}
	
	/**
	 * Intersects the infinite lines through the two segments, with separate cases for vertical and
	 * horizontal lines; for equal slopes, two vertical or two horizontal lines, it falls back to
	 * A's second point.
	 */
	private static Point2D.Double getIntersection(double ax1, double ay1, double ax2, double ay2, double bx1, double by1, double bx2, double by2) {
		
		Point2D.Double node = null;
		
		double deltaXA = ax2 - ax1;
		double deltaXB = bx2 - bx1;
		
		if (deltaXA == 0) {
			double slopeB = (by2 - by1)/deltaXB;
			node = new Point2D.Double(ax2, deltaXB == 0 ? ay2 : pointSlopeY(slopeB, bx1, by1, ax2));
		}
		else if (deltaXB == 0) {
			double slopeA = (ay2 - ay1)/deltaXA;
			node = new Point2D.Double(bx1, pointSlopeY(slopeA, ax2, ay2, bx1));
		}
		else {
			double deltaYA = ay2 - ay1;
			double deltaYB = by2 - by1;
			
			if (deltaYA == 0) {
				if (deltaYB == 0) {
					node = new Point2D.Double(ax2, ay2);
				}
				else {
					double slopeB = deltaYB/deltaXB;
					node = new Point2D.Double(pointSlopeX(slopeB, bx1, by1, ay2), ay2);
				}
			}
			else if (deltaYB == 0) {
				double slopeA = deltaYA/deltaXA;
				node = new Point2D.Double(pointSlopeX(slopeA, ax1, ay1, by1), by1);
			}
			else {
				double slopeA = deltaYA/deltaXA;
				double slopeB = deltaYB/deltaXB;
				
				if (slopeA == slopeB) {
					node = new Point2D.Double(ax2, ay2);
				}
				else {
					double interceptA = ay1 - (slopeA * ax1);
					double interceptB = by1 - (slopeB * bx1);
					// Solves y = slopeA*x + interceptA and y = slopeB*x + interceptB: A through
					// (0,0),(2,2) and B through (0,2),(2,0) give y = (0 - 2)/(-2) = 1, then x = 1.
					double intersectY = ((slopeB * interceptA) - (slopeA * interceptB)) / (slopeB - slopeA);
					double intersectX = pointSlopeX(slopeA, ax1, ay1, intersectY);
					node = new Point2D.Double(intersectX, intersectY);
				}
			}
		}
		
		return node;
	}
	
	private static double pointSlopeY(double slope, double x1, double y1, double xLoc) {
		return (slope * (xLoc - x1)) + y1;
	}
	
	/**
	 * Callers pass only nonzero slopes, since each call site has already ruled out a zero change
	 * in y.
	 */
	private static double pointSlopeX(double slope, double x1, double y1, double yLoc) {
		return ((yLoc - y1)/slope) + x1;
	}
	
	
	/**
	 * Offset points beside the start (1) and end (2) of the segment, one on each side; which side
	 * is called ccw is decided in calculateNormals.
	 */
	private Point2D.Double cwNormal1;
	private Point2D.Double ccwNormal1;
	private Point2D.Double cwNormal2;
	private Point2D.Double ccwNormal2;
	private double value1;
	private double value2;
	private double width1;
	private double width2;
	/**
	 * Set only when the segment is not vertical; isVertical is checked first so its default zero
	 * is not read as horizontal.
	 */
	private double slope;
	private boolean isVertical;
	
	private PathLine(Point2D p1, Point2D p2, double value1, double value2) {
		super(p1, p2);
		this.value1 = value1;
		this.value2 = value2;
		calculateNormals();
	}

	private void calculateNormals() {
		
		width1 = value1;
		width2 = value2;
	
		calcSlope();
		if (isVertical) {
			calcVerticalNormals();
		}
		else if (slope == 0) {
			calcHorizontalNormals();
		}
		else {
			// The offset is the unit perpendicular times the width: from (0,0) to (3,4) with width
			// 5, the length is 5 and the two candidates are (-4,3) and (4,-3).
			double xDist = x2 - x1;
			double yDist = y2 - y1;
			double lineLength = Math.sqrt((xDist * xDist) + (yDist * yDist));
			double normalX2 = xDist/lineLength;
			double normalY = -yDist/lineLength;
			
			Point2D.Double cn1, ccn1, cn2, ccn2;
			cn1 = new Point2D.Double(x1 + (normalY * width1), y1 + (normalX2 * width1));
			ccn1 = new Point2D.Double(x1 - (normalY * width1), y1 - (normalX2 * width1));
			cn2 = new Point2D.Double(x2 + (normalY * width2), y2 + (normalX2 * width2));
			ccn2 = new Point2D.Double(x2 - (normalY * width2), y2 - (normalX2 * width2));
			// Candidates on the side where relativeCCW returns 1 are named ccw, matching the test
			// used in addNodeCCW.
			int relCCW = relativeCCW(cn1.x, cn1.y);
			if (relCCW == 1) {
				ccwNormal1 = cn1;
				cwNormal1 = ccn1;
				ccwNormal2 = cn2;
				cwNormal2 = ccn2;
			}
			else {
				ccwNormal1 = ccn1;
				cwNormal1 = cn1;
				ccwNormal2 = ccn2;
				cwNormal2 = cn2;
			}
		}
	}
	
	private void calcHorizontalNormals() {
		// Only y1 is used because slope zero means both ends share it; leftward segments put ccw
		// on the +y side, rightward ones on the -y side.
		if (x2 < x1) {
			cwNormal1 = new Point2D.Double(x1, y1 - width1);
			ccwNormal1 = new Point2D.Double(x1, y1 + width1);
			cwNormal2 = new Point2D.Double(x2, y1 - width2);
			ccwNormal2 = new Point2D.Double(x2, y1 + width2);
		}
		else {
			cwNormal1 = new Point2D.Double(x1, y1 + width1);
			ccwNormal1 = new Point2D.Double(x1, y1 - width1);
			cwNormal2 = new Point2D.Double(x2, y1 + width2);
			ccwNormal2 = new Point2D.Double(x2, y1 - width2);
		}
	}

	private void calcSlope() {
		double denominator = x2 - x1;
		if (denominator==0) {
			isVertical = true;
			return;
		}
		slope = (y2 - y1)/denominator;
	}
	
	private void calcVerticalNormals() {
		// Segments going toward larger y have ccw on the +x side; otherwise, including zero-length
		// segments, ccw is on the -x side.
		if (y2 > y1) {
			cwNormal1 = new Point2D.Double(x1 - width1, y1);
			ccwNormal1 = new Point2D.Double(x1 + width1, y1);
			cwNormal2 = new Point2D.Double(x2 - width2, y2);
			ccwNormal2 = new Point2D.Double(x2 + width2, y2);
		}
		else {
			cwNormal1 = new Point2D.Double(x1 + width1, y1);
			ccwNormal1 = new Point2D.Double(x1 - width1, y1);
			cwNormal2 = new Point2D.Double(x2 + width2, y2);
			ccwNormal2 = new Point2D.Double(x2 - width2, y2);
		}
	}
}
