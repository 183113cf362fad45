/*
 * Static geometry tests between java.awt shapes: whether a path's edges touch a rectangle, whether
 * two shapes overlap (with or without outline contact), whether their outlines cross, whether one
 * polygon given as coordinate arrays lies inside another, and where two segments meet. intersect
 * chains cheap type checks, a bounding-box rejection, interior-vertex tests and finally a boundary
 * crossing test. Both the interior tests (through onBoundary) and the crossing test read outlines
 * through ShapeSegmentIterator. That iterator replaces every curve with the straight legs of its
 * control polygon. Every path is read through the shared identity transform, so coordinates come
 * out untransformed.
 */
package com.qualara.vis.util;

import com.qualara.vis.view.primitives.ShapeUtilities;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Iterator;

public final class ShapeIntersection {
    
    private ShapeIntersection () { }
    
    
    /**
     * A translation by (0,0), passed to every getPathIterator call here so path coordinates are
     * returned exactly as stored.
     */
    private static final AffineTransform identity = AffineTransform.getTranslateInstance(0.0, 0.0);
    
    /**
     * Replays the path segment by segment, rebuilding each one from the current point as a Line2D,
     * QuadCurve2D or CubicCurve2D. It returns true at the first segment whose own
     * intersects(Rectangle2D) test hits r. An empty path, or one with only moveto segments,
     * returns false.
     */
    public static boolean intersectGeneralPathEdge(GeneralPath path, Rectangle2D r) {
        PathIterator it = path.getPathIterator(identity);
        double[] lastCoords = new double[2];
        double[] lastmoveto = new double[2];
        double[] coords = new double[6];
        while (!it.isDone()) {
            int type = it.currentSegment(coords);
            switch (type) {
            case PathIterator.SEG_MOVETO:
                // A moveto starts a new subpath: it sets both the current point and the start
                // point that a later close returns to, and tests nothing.
                lastmoveto[0] = coords[0];
                lastmoveto[1] = coords[1];
                lastCoords[0] = lastmoveto[0];
                lastCoords[1] = lastmoveto[1];
                break;
                
            case PathIterator.SEG_LINETO:
            {
                Line2D line = new Line2D.Double(lastCoords[0], lastCoords[1],
                        coords[0], coords[1]);
                if (line.intersects(r)) return true;
                lastCoords[0] = coords[0];
                lastCoords[1] = coords[1];
                break;
            }
            // In a quad segment coords[0..1] is the control point and coords[2..3] the end point,
            // which becomes the new current point.
            case PathIterator.SEG_QUADTO:
            {
                QuadCurve2D quad = new QuadCurve2D.Double(lastCoords[0], lastCoords[1],
                        coords[0], coords[1], coords[2], coords[3]);
                if (quad.intersects(r)) return true;
                lastCoords[0] = coords[2];
                lastCoords[1] = coords[3];
                break;
            }
            // In a cubic segment coords holds two control points and the end point at [4..5],
            // which becomes the current point.
            case PathIterator.SEG_CUBICTO:
            {
                CubicCurve2D cubic = new CubicCurve2D.Double(lastCoords[0], lastCoords[1],
                        coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
                if (cubic.intersects(r)) return true;
                lastCoords[0] = coords[4];
                lastCoords[1] = coords[5];
                break;
            }
            case PathIterator.SEG_CLOSE:
            {
                // SEG_CLOSE carries no coordinates, so the closing edge runs from the current
                // point back to the subpath start, which is then the current point again.
                Line2D.Double line = new Line2D.Double(lastCoords[0], lastCoords[1],
                        lastmoveto[0], lastmoveto[1]);
                if (line.intersects(r)) return true;
                lastCoords[0] = lastmoveto[0];
                lastCoords[1] = lastmoveto[1];
                break;
            }
            }
            it.next();
        }
        
        return false;
    }
    
    
    /**
     * Includes interior intersection.
     */
    public static boolean intersect(Shape shape1, Shape shape2) {
        // A null shape on either side is treated as no intersection, not as an error.
        if (shape1 == null || shape2 == null) return false;
        // Fast cases.
        if (shape1 instanceof Line2D) {
            // Line/line and line/rectangle pairs are answered directly; any other pairing falls
            // through to the general test below.
            if (shape2 instanceof Line2D) return ((Line2D) shape1).intersectsLine((Line2D) shape2);
            if (shape2 instanceof Rectangle2D) return shape1.intersects((Rectangle2D) shape2);
        }
        else if (shape1 instanceof Rectangle2D) {
            // The receiver is swapped so the Line2D's intersects(Rectangle2D) is the one that
            // runs.
            if (shape2 instanceof Line2D) return shape2.intersects((Rectangle2D) shape1);
            if (shape2 instanceof Rectangle2D) return shape1.intersects((Rectangle2D) shape2);
        }
        
        // Each bounding box is passed through RectangleUtilities.expand with 0.01 before the
        // disjointness test below.
        Rectangle2D bounds1 = RectangleUtilities.expand(shape1.getBounds2D(), 0.01);
        Rectangle2D bounds2 = RectangleUtilities.expand(shape2.getBounds2D(), 0.01);
        
        // If the bounds are disjoint, shape1 and shape2 are also.
        if (!shape1.intersects(bounds2) || !shape2.intersects(bounds1)) return false;
        
        // Interior points.
        if (ShapeUtilities.isClosed(shape2) && pointsInShape(shape2, shape1.getPathIterator(identity))) return true;
        // The same vertex test with the roles swapped, applied only when shape1 is closed.
        // Together the two calls catch one shape lying wholly inside the other, where the outlines
        // never cross.
        if (ShapeUtilities.isClosed(shape1) && pointsInShape(shape1, shape2.getPathIterator(identity))) return true;
        
        // No vertex of either shape lies strictly inside the other, so they can only overlap where
        // their flattened outlines meet.
        return boundariesIntersect(shape1, shape2);
    }
    
    /**
     * Excludes intersection at shape outlines.
     */
    public static boolean intersectInterior(Shape shape1, Shape shape2) {
        // Uses the same fast cases as intersect, but with unexpanded bounds and no closed-shape
        // check. It reports overlap only when some vertex of one shape lies inside the other and
        // is farther than the onBoundary tolerance from that shape's outline.
        if (shape1 == null || shape2 == null) return false;
        // Fast cases.
        if (shape1 instanceof Line2D) {
            if (shape2 instanceof Line2D) return ((Line2D) shape1).intersectsLine((Line2D) shape2);
            if (shape2 instanceof Rectangle2D) return shape1.intersects((Rectangle2D) shape2);
        }
        else if (shape1 instanceof Rectangle2D) {
            if (shape2 instanceof Line2D) return shape2.intersects((Rectangle2D) shape1);
            if (shape2 instanceof Rectangle2D) return shape1.intersects((Rectangle2D) shape2);
        }
        
        Rectangle2D bounds1 = shape1.getBounds2D();
        Rectangle2D bounds2 = shape2.getBounds2D();
        
        // If the bounds are disjoint, shape1 and shape2 are also.
        if (!shape1.intersects(bounds2) || !shape2.intersects(bounds1)) return false;
        
        // Interior points.
        if (pointsInShape(shape2, shape1.getPathIterator(identity))) return true;
        if (pointsInShape(shape1, shape2.getPathIterator(identity))) return true;
        return false;
    }
    
    /**
     * The switch cases fall through on purpose. A cubic tests its end point, then its second
     * control point, then its first. A quad tests its end point, then its control point. Moveto
     * and lineto test their one point. SEG_CLOSE has no point and is skipped. For example, with s
     * the square (0,0)-(10,10), a point (5,5) returns true, while any point within 0.001 of an
     * edge is rejected by onBoundary.
     */
    private static boolean pointsInShape(Shape s, PathIterator it) {
        double[] coords = new double[6];
        while (!it.isDone()) {
            int type = it.currentSegment(coords);
            switch (type) {
            case PathIterator.SEG_CUBICTO:
                if (s.contains(coords[4], coords[5]) && !onBoundary(coords[4], coords[5], s)) return true;
            case PathIterator.SEG_QUADTO:
                if (s.contains(coords[2], coords[3]) && !onBoundary(coords[2], coords[3], s)) return true;
            case PathIterator.SEG_MOVETO:
            case PathIterator.SEG_LINETO:
                if (s.contains(coords[0], coords[1]) && !onBoundary(coords[0], coords[1], s)) return true;
                break;
            }
            it.next();
        }
        return false;
    }
    
    /**
     * A point counts as on the boundary when its squared distance to any flattened segment of s is
     * below 1e-6, that is, closer than 0.001. For example, (5,0.0005) against the edge
     * (0,0)-(10,0) gives 2.5e-7, so it is on the boundary.
     */
    private static boolean onBoundary(double x, double y, Shape s) {
        Iterator it = new ShapeSegmentIterator(s);
        while (it.hasNext()) {
            Line2D line[] = (Line2D[]) it.next();
            for (int i = 0; i < line.length; i++) {
                if (line[i].ptSegDistSq(x, y) < 1e-6) return true;
            }
        }
        return false;
    }
    
    
    /**
     * Compares every flattened segment of shape1 with every segment of shape2. A new iterator over
     * shape2 is built for each outer step because ShapeSegmentIterator cannot be rewound.
     */
    public static boolean boundariesIntersect(Shape shape1, Shape shape2) {
        Line2D[] s2, s1;
        Iterator it1 = new ShapeSegmentIterator(shape1);
        Iterator it2;
        while (it1.hasNext()) {
            s1 = (Line2D[]) it1.next();
            it2 = new ShapeSegmentIterator(shape2);
            while (it2.hasNext()) {
                s2 = (Line2D[]) it2.next();
                if (segmentsIntersect(s1, s2)) return true;
            }
        }
        return false;
    }
    
    private static boolean segmentsIntersect(Line2D s1[], Line2D s2[]) {
        // ShapeSegmentIterator.next returns null when a path ends with a moveto, so a null array
        // is treated as no segments.
        if (s1 == null || s2 == null) return false;
        for (int i = 0; i < s1.length; i++) {
            for (int j = 0; j < s2.length; j++) {
                // intersectsLine also counts touching endpoints and collinear overlap as
                // intersection.
                if (s2[j].intersectsLine(s1[i])) return true;
            }
        }
        return false;
    }
    
    
    // Does the calculations for any shape, or collection of shapes,
    // intersecting the specified shape.
    // Returns true if any intersection found, false otherwise.
    public static boolean shapeIntersectsCollection(Collection collection, Shape shape) {
        // Elements must all be Shapes, or the cast throws ClassCastException. An empty collection
        // returns false.
        Iterator itr = collection.iterator();
        while (itr.hasNext()) {
            Shape s = (Shape) itr.next();
            if(intersect(shape, s)) return true;
        }
        return false;
    }
    
    
    /**
     * outy must be at least as long as outx, and iny at least as long as inx. An outer polygon of
     * fewer than 3 points contains nothing, and an empty inner polygon is always contained. For
     * example, outer square (0,0),(10,0),(10,10),(0,10) and inner (2,2),(5,5) pass the box test,
     * (2,2) is inside, and no edges meet, so the result is true. An inner point lying on an outer
     * edge counts as a crossing, so the result is false.
     */
    public static boolean contains(float[] outx, float[] outy, float[] inx, float[] iny) {
        if (outx.length < 3) return false;
        if (inx.length < 1) return true;
        
        float outXMin =       outx[0];
        float outXMax =       outx[0];
        float outYMin =       outy[0];
        float outYMax =       outy[0];
        
        for (int i = 1; i < outx.length; i++) {
            outXMin = Math.min(outx[i], outXMin);
            outXMax = Math.max(outx[i], outXMax);
            outYMin = Math.min(outy[i], outYMin);
            outYMax = Math.max(outy[i], outYMax);
        }
        
        // Fail if any point is outside the bounding box of the outer shape.
        // This is a fast test.
        for (int i = 0; i < inx.length; i++) {
            if (inx[i] < outXMin || inx[i] > outXMax) return false;
            if (iny[i] < outYMin || iny[i] > outYMax) return false;
        }
        
        // The outer path is closed, so boundariesIntersect also tests its edge from last to first
        // point.
        GeneralPath outer = shapeToPath(outx, outy);
        outer.closePath();
        // Fail if the first inner point is outside the outer shape.
        if (!outer.contains(inx[0], iny[0])) return false;
        
        // The inner path is left open, so only its drawn edges are checked against the outer
        // outline, not a closing edge back to its first point.
        Shape inner = shapeToPath(inx, iny);
        // Fail if the outer and inner borders intersect.
        if (boundariesIntersect(inner, outer)) return false;
        
        return true;
    }
    
    /**
     * Needs at least one point: moves to the first point and draws straight lines through the rest
     * in order.
     */
    private static GeneralPath shapeToPath(float[] outx, float[] outy) {
        GeneralPath p = new GeneralPath();
        p.moveTo(outx[0], outy[0]);
        for (int i = 1; i < outx.length; i++) p.lineTo(outx[i], outy[i]);
        return p;
    }
    
    
    /**
     * Given the equation of two line segment at offset
     * (x1,y1)-(x2,y2), (x3,y3)-(x4,y4) return the point
     * (x,y) of the intersection. Return null if there
     * is no intersection.
     */
    public static Point2D getIntersection(Line2D a, Line2D b) {
        // Segments that neither cross nor touch return null early, so everything below handles
        // only meeting segments.
        if (!a.intersectsLine(b)) return null;
        
        double x1 = a.getX1();
        double y1 = a.getY1();
        double x2 = a.getX2();
        double y2 = a.getY2();
        
        double x3 = b.getX1();
        double y3 = b.getY1();
        double x4 = b.getX2();
        double y4 = b.getY2();
        
        //ua is distance along segment A;
        double x4x3 = x4-x3;
        double y4y3 = y4-y3;
        
        // Both values come from solving a + ua·(a2−a1) = b + ub·(b2−b1). The denominator is zero
        // exactly when the two directions are parallel.
        double numerator   = x4x3 * (y1-y3) - y4y3 * (x1 - x3);
        double denominator = y4y3 * (x2-x1) - x4x3 * (y2 - y1);
        
        // Parallel segments, up to rounding relative to the segment lengths, are solved by testing
        // each endpoint against the other segment instead of dividing by (nearly) zero.
        if (Math.abs(denominator) <= 1e-9 * Math.hypot(x2 - x1, y2 - y1) * Math.hypot(x4x3, y4y3)) {
            // numerator should also be 0, or,
            // intersectsLine() would return false.
            assert(Math.abs(numerator) < 0.000002);
            // Parallel segments that meet overlap collinearly. The first endpoint found within
            // 2e-6 of the other segment is returned, checked in this order: b's start, b's end,
            // a's start, a's end.
            if (a.ptSegDist(x3, y3) < 0.000002) return new Point2D.Double(x3, y3);
            if (a.ptSegDist(b.getX2(), b.getY2()) < 0.000002) return new Point2D.Double(b.getX2(), b.getY2());
            if (b.ptSegDist(x1, y1) < 0.000002) return new Point2D.Double(x1, y1);
            if (b.ptSegDist(x2, y2) < 0.000002) return new Point2D.Double(x2, y2);
            return null;
        }
        
        // ua is the fraction along a. For a (0,0)-(2,2) and b (0,2)-(2,0): numerator = 2·(−2) −
        // (−2)·0 = −4, denominator = −2·2 − 2·2 = −8, ua = 0.5, giving (1,1).
        double ua = numerator / denominator;
        
        return new Point2D.Double((x1 + (ua * (x2-x1))),
                (y1 + (ua * (y2-y1))));
    }
    
    
    /**
     * Iterates a shape as Line2D arrays, one array per path segment: one line for lineto and
     * close, two legs through the control point for quad, three legs for cubic. Curves are
     * therefore approximated by their control polygon, not by the curve itself.
     */
    private static class ShapeSegmentIterator implements Iterator {
        /**
         * last is the current point and base the start of the current subpath, carried between
         * calls to next.
         */
        private double last[] = new double[2];
        private double base[] = new double[2];
        private double coords[] = new double[6];
        private PathIterator it;
        
        public void remove() {
            throw new UnsupportedOperationException("Cannot change a shape");
        }
        
        private ShapeSegmentIterator(Shape s) {
            it = s.getPathIterator(identity);
        }
        
        public boolean hasNext() {
            return !it.isDone();
        }
        
        /**
         * The underlying iterator is advanced before the switch. That way the recursive call after
         * a moveto reads the following segment, and it returns null if the moveto was the last
         * one.
         */
        public Object next() {
            if (it.isDone()) return null;
            
            Line2D[] lines;
            int type = it.currentSegment(coords);
            it.next();
            switch (type) {
            case PathIterator.SEG_MOVETO:
                base[0] = coords[0]; base[1] = coords[1];
                last[0] = base[0]; last[1] = base[1];
                return next();
                
            case PathIterator.SEG_LINETO:
                lines = new Line2D[1];
                lines[0] = new Line2D.Double(last[0], last[1], coords[0], coords[1]);
                last[0] = coords[0]; last[1] = coords[1];
                break;
                
            case PathIterator.SEG_QUADTO:
                lines = new Line2D[2];
                lines[0] = new Line2D.Double(last[0], last[1], coords[0], coords[1]);
                lines[1] = new Line2D.Double(coords[0], coords[1], coords[2], coords[3]);
                last[0] = coords[2]; last[1] = coords[3];
                break;
                
            case PathIterator.SEG_CUBICTO:
                lines = new Line2D[3];
                lines[0] = new Line2D.Double(last[0], last[1], coords[0], coords[1]);
                lines[1] = new Line2D.Double(coords[0], coords[1], coords[2], coords[3]);
                lines[2] = new Line2D.Double(coords[2], coords[3], coords[4], coords[5]);
                last[0] = coords[4]; last[1] = coords[5];
                break;
                
            case PathIterator.SEG_CLOSE:
                lines = new Line2D[1];
                lines[0] = new Line2D.Double(last[0], last[1], base[0], base[1]);
                last[0] = base[0]; last[1] = base[1];
                break;
                
            default:
                // Any segment type other than the five standard ones throws.
                throw new IllegalStateException();
            }
            // A single-line result shorter than about 1.5e-8 (squared length under 2.2e-16)
            // becomes an empty array, so zero-length closes and lines never count as crossings.
            // Multi-leg curve results are not filtered.
            if (lines.length == 1 && lines[0].getP1().distanceSq(lines[0].getP2()) < 2.2e-16) return new Line2D[0];
            return lines;
        }
    }
}
