package com.qualara.vis.processors;

import com.qualara.vis.specification.style.StrokeDecorationType;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Draws a raised border on a polygon.
 * 
 * 
 */
public class BorderPainter {

    /**
     * Array re-used for storing path coordinates.
     */
    private static final double[] coords = new double[6];

    /**
     * Paints a raised border on a polygon.
     * 
     * @param processor
     *            Graphics where the polygon will be painted.
     * @param poly
     *            Polygon to paint a border around.
     * @param width
     *            Width of the border.
     */
    public static void paintBorder(final GraphicsProcessor processor, final Shape poly, final double width) {
        // wind is static and shared across calls; it is reset here so each border's shading
        // depends only on this polygon's segments. Concurrent calls would interfere through it and
        // through the shared coords array.
        wind = 0;
        // Decompose the Polygon into line segments, and build up two shifted
        // copies.

        // Original path, flattened into line segments.
        final PathIterator pathIterator = poly.getPathIterator(AffineTransform.getTranslateInstance(0.0, 0.0), 0.5);
        // Each entry is the Line2D from a polygon vertex to its inward-shifted copy, in path
        // order; a null entry ends a subpath.
        final List list = new LinkedList();
        addSegmentsFromIterator(poly, pathIterator, list, width);

        // Draw the nice border.
        final Iterator iterator = list.iterator();
        // Each quad is drawn between two consecutive vertex segments of the same subpath.
        Line2D prev = null, next;
        Line2D original = null;
        while (iterator.hasNext()) {
            next = (Line2D) iterator.next();
            if (next == null) {
                // Joins the last vertex segment back to the first so a closed outline has no gap.
                if (prev != null) {
                    drawSegments(processor, prev, original, width);
                }
                prev = null;
            } else if (prev == null) {
                original = prev = next;
            } else {
                drawSegments(processor, prev, next, width);
                prev = next;
            }
        }
        if (prev != null) {
            drawSegments(processor, prev, original, width);
        }

    }

    /**
     * The etch paint AffineTransform...
     */
    private static final AffineTransform etchA = AffineTransform.getTranslateInstance(0.5, 0.5);

    /**
     * The etch paint AffineTransform...
     */
    private static final AffineTransform etchB = AffineTransform.getTranslateInstance(-0.5, -0.5);

    /**
     * Paints a (conceptually) lowered border on a polygon.
     * 
     * @param processor
     *            Graphics where the polygon will be painted.
     * @param strokeDecoration 
     *            The kind of etch to draw.
     * @param poly
     *            Polygon to paint a border around.
     * @param color
     *            The color of the shape.
     */
    public static void drawEtch(final GraphicsProcessor processor, final StrokeDecorationType strokeDecoration, final Shape poly,
            final Color color) {

        if (strokeDecoration == null) {
            // None = no frame.
            return;
        }
        processor.setInfo(null);
        if (strokeDecoration == StrokeDecorationType.ETCH_LOWERED) {
            // The light and dark copies are offset diagonally by one pixel in opposite directions;
            // swapping which colour goes where turns a lowered etch into a raised one.
            processor.setPaint(color.brighter().brighter());
            processor.draw(etchA.createTransformedShape(poly));

            processor.setPaint(color.darker().darker());
            processor.draw(etchB.createTransformedShape(poly));

        } else if (strokeDecoration == StrokeDecorationType.ETCH_RAISED) {
            processor.setPaint(color.darker().darker());
            processor.draw(etchA.createTransformedShape(poly));

            processor.setPaint(color.brighter().brighter());
            processor.draw(etchB.createTransformedShape(poly));
        }

    }

    /**
     * Used to remember if a positive or negative wind occured.
     */
    private static int wind;

    /**
     * Draws the side polygon between the original line segment and its shifted
     * counterpart.
     * 
     * @param cur
     *            Line segment on the original polygon.
     * @param next
     *            Corresponding line segment on the shifted polygon.
     * @param width
     *            Width of the shifting.
     */
    private static void drawSegments(final GraphicsProcessor processor, final Line2D cur, final Line2D next,
            final double width) {
        // Get end points of each Line
        final float ax = (float) cur.getX1();
        final float ay = (float) cur.getY1();
        final float bx = (float) next.getX1();
        final float by = (float) next.getY1();

        final float cx = (float) cur.getX2();
        final float cy = (float) cur.getY2();
        final float dx = (float) next.getX2();
        final float dy = (float) next.getY2();

        // Set Polygon Points
        final GeneralPath gp = new GeneralPath();
        gp.moveTo(ax, ay);
        gp.lineTo(bx, by);
        gp.lineTo(dx, dy);
        gp.lineTo(cx, cy);
        gp.closePath();

        // Calculate the midpoint and the normal of the segment between the start points

        final float midx1 = (ax + bx) / 2;
        final float midy1 = (ay + by) / 2;
        // The angle of the edge between the two vertices, turned by -90 degrees, gives the
        // gradient direction.
        final double normal = Math.atan2(by - ay, bx - ax) - Math.PI / 2;

        // Calculate the point at distance width from the midpoint along the normal
        final float t2x = (float) (midx1 + (width * Math.cos(normal)));
        final float t2y = (float) (midy1 + (width * Math.sin(normal)));

        // Calc color factor
        float cf = (float) Math.cos(normal - Math.PI / 4);
        Color paint = processor.getColor();
        Color c;
        if (cf > 0) {
            // wind records whether inward was found on the normal side (positive) or the flipped
            // side; it decides whether a given side is lightened or darkened. cf = 0.5 with toward
            // 1.0 mixes half of each channel with white.
            if (wind > 0) {
                c = blendColor(paint, 1.0f, cf);
            } else {
                c = blendColor(paint, 0.0f, cf);
            }
        } else {
            cf = -cf;
            if (wind > 0) {
                c = blendColor(paint, 0.0f, cf);
            } else {
                c = blendColor(paint, 1.0f, cf);
            }
        }

        // The gradient runs from the shaded colour at the outer edge to the plain colour one width
        // inward.
        processor.setPaint(new GradientPaint(midx1, midy1, c, t2x, t2y, paint));

        // Draw
        processor.setInfo(null);
        processor.fill(gp);

        processor.draw(cur);
        processor.draw(next);
        // Restores the caller's colour, which was read with getColor before the gradient replaced
        // it.
        processor.setPaint(paint);
    }

    /**
     * Produces a line segment for each point of a polygon, shifted towards the
     * inside of the polygon.
     * 
     * @param poly
     *            The polygon.
     * @param pathIterator
     *            PathIterator for the polygon.
     * @param list
     *            List for storing the segments.
     * @param width
     *            Amount of shifting to perform.
     */
    private static void addSegmentsFromIterator(final Shape poly, final PathIterator pathIterator, final List list,
            final double width) {
        // Reuses the shared static array; only six doubles are needed per path segment.
        double[] coords = BorderPainter.coords;

        // The first two points are read before the loop because makeSegment needs three
        // consecutive vertices to find a corner's bisector.
        pathIterator.currentSegment(coords);
        Point2D.Double original = new Point2D.Double(coords[0], coords[1]);
        pathIterator.next();

        pathIterator.currentSegment(coords);

        Point2D.Double prevPrev, prev, tempPrev;
        prevPrev = original;
        // tempPrev keeps the second vertex so the closing corner at the start point can be built
        // once the last vertex is known.
        tempPrev = prev = new Point2D.Double(coords[0], coords[1]);

        pathIterator.next();

        int segmentType;
        while (!pathIterator.isDone()) {
            segmentType = pathIterator.currentSegment(coords);
            if (segmentType == PathIterator.SEG_MOVETO) {
                // A new subpath starts without an explicit close, so the open one is closed first.
                doClose(prev, original, list, poly, prevPrev, width, tempPrev);
                // The new subpath is primed afresh, as after a close.
                addSegmentsFromIterator(poly, pathIterator, list, width);

            } else if (segmentType == PathIterator.SEG_CLOSE) {
                doClose(prev, original, list, poly, prevPrev, width, tempPrev);
                pathIterator.next();
                if (pathIterator.isDone()) {
                    break;
                }
                // The rest of the path, after a close, is handled as a fresh shape by recursion;
                // its segments go into the same list and the loop below then runs on an exhausted
                // iterator.
                addSegmentsFromIterator(poly, pathIterator, list, width);
            } else {
                final Point2D.Double prev2 = new Point2D.Double(coords[0], coords[1]);
                list.add(makeSegment(poly, prevPrev, prev, prev2, width));
                prevPrev = prev;
                prev = prev2;
            }

            pathIterator.next();
        }
    }

    /**
     * Called from addSegmentsFromIterator to handle any end code.
     * 
     * @param prev
     * @param original
     * @param list
     * @param poly
     * @param prevPrev
     * @param width
     * @param tempPrev
     */
    private static void doClose(final Point2D prev, final Point2D original, final List list, final Shape poly,
            final Point2D prevPrev, final double width, final Point2D tempPrev) {
        // If the path already ended on its start point, only one corner remains; otherwise both
        // the last and the first corner are added.
        if (!prev.equals(original)) {
            list.add(makeSegment(poly, prevPrev, prev, original, width));
            list.add(makeSegment(poly, prev, original, tempPrev, width));
        } else if (!prevPrev.equals(original)) {
            list.add(makeSegment(poly, prevPrev, original, tempPrev, width));
        }
        // A null entry marks the end of this subpath.
        list.add(null);
    }

    /**
     * Builds a line segment expecting a series of 3 points along the polygon
     * boundary.
     * 
     * @param poly
     * @param prevPrev
     * @param prev
     * @param point2
     * @param width
     * @return the segment from the middle point towards the inside of the polygon
     */
    private static Line2D makeSegment(final Shape poly, final Point2D prevPrev, final Point2D prev, final Point2D point2,
            final double width) {
        final float ax = (float) prevPrev.getX();
        final float ay = (float) prevPrev.getY();
        final float bx = (float) prev.getX();
        final float by = (float) prev.getY();
        final float cx = (float) point2.getX();
        final float cy = (float) point2.getY();

        // Zero or negative width gives a degenerate segment; this also ends the shrinking
        // recursion below.
        if (width <= 0) {
            return new Line2D.Double(bx, by, bx, by);
        }

        // Cast to the first contained point from 2*width + the mid angle
        double normal = (Math.atan2(cy - by, cx - bx) + Math.atan2(by - ay, bx - ax)) / 2.0 - Math.PI / 2;

        if (poly.contains(bx + 2 * width * Math.cos(normal), by + 2 * width * Math.sin(normal))) {
            // Contains the point on the normal side.
            wind++;
        } else {
            normal += Math.PI;
            if (poly.contains(bx + 2 * width * Math.cos(normal), by + 2 * width * Math.sin(normal))) {
                // negative winding
                wind--;
            } else {
                // The corner was pointing away from the main surface.
                // Try width-1 (recursively)
                return makeSegment(poly, prevPrev, prev, point2, width - 1.0f);
            }
        }

        return new Line2D.Double(bx, by, bx + width * Math.cos(normal), by + width * Math.sin(normal));
    }

    private static Color blendColor(Color c, float colorVal, float strength) {
        // Alpha is kept; only red, green and blue move toward colorVal by the strength fraction.
        float[] colorRGBA = c.getRGBComponents(null);
        float r = colorRGBA[0] * (1 - strength) + colorVal * strength;
        float g = colorRGBA[1] * (1 - strength) + colorVal * strength;
        float b = colorRGBA[2] * (1 - strength) + colorVal * strength;
        float a = colorRGBA[3];
        return new Color(r, g, b, a);
    }

}
