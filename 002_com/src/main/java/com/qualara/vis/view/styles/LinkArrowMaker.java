/*
 * Builds the stroked outline of a link drawn as an open arrow: a shaft from p0 that stops short of
 * p1, or the inherited curvedPath when one is set, plus a V-shaped head whose tip sits at p1. A
 * self-link is drawn as a circle through the anchor point with the same kind of head at its
 * bottom. The head length scales with the square root of the stroke width and the inherited
 * aspect. The margin methods report how far a link's ends must be pulled in so that line caps and
 * the head's thickness do not overshoot.
 */
package com.qualara.vis.view.styles;

import com.qualara.vis.specification.style.StrokeCapType;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

public class LinkArrowMaker extends SymbolMaker {

    /**
     * Angle between each barb and the shaft, π/5 (36°); its cosine also sets the end margin.
     */
    protected final static double ANGLE = Math.PI/5.0;

    public boolean canHandleCurvedPath () {
        return true;
    }


    public LinkArrowMaker(float size, float aspect) {
        super(size, aspect, false);
    }

    /**
     * The unit segment is 1 long, and with stroke width 1 that is below the 1.1 threshold in
     * makeLine, so the result is the bare segment (or curvedPath) with no head.
     */
    Shape make () {
        final Point2D p0 = new Point2D.Double(0,-0.5);
        final Point2D p1 = new Point2D.Double(0,0.5);
        return makeLine(p0,p1,p0,p1, 1.0);
    }

    /**
     * Square and round caps reach half the stroke width past the endpoint, so a link with width 4
     * starts 2 units in; butt caps need no margin.
     */
    public float getLinkStartMargin (float linkWidth, StrokeCapType linkLineCap) {
        if (linkLineCap == StrokeCapType.SQUARE) {
            return linkWidth/2;
        } else if (linkLineCap  == StrokeCapType.ROUND) {
            return linkWidth/2;
        }
        return 0.0f;
    }

    /**
     * cos(36°) ≈ 0.809, so a width-10 link ends about 8.09 units short of its target, or about
     * 4.05 with a round cap.
     */
    public float getLinkEndMargin(float linkWidth, StrokeCapType linkLineCap) {
        if (linkLineCap  == StrokeCapType.ROUND) {
            return  ((float) (linkWidth*Math.cos(ANGLE)))/2;
        }
        return (float) (linkWidth*Math.cos(ANGLE));
    }


    protected  Shape makeLine (
            Point2D p0,
            Point2D p1,
            Point2D origP0,
            Point2D origP1,
            double strokeWidth) {

        // Links shorter than 1.1 stroke widths get no head at all.
        float h = getHeadSize(strokeWidth);
        double d = p0.distance(p1);
        if(d < strokeWidth*1.1) {
            return curvedPath != null ? curvedPath : new Line2D.Double(p0, p1);
        }
        // Caps the head at half the link length so the barbs never reach past the midpoint toward
        // p0.
        if(h > d/2.0) {
            h = (float) d/2.0f;
        }

        final double x0 = p0.getX();
        final double x1 = p1.getX();
        final double y0 = p0.getY();
        final double y1 = p1.getY();

        // For d = 100 and strokeWidth = 4 this is 0.96, so the straight shaft stops 4 units before
        // p1 and the tip is left clean.
        final double trimmedProportion = 1.0 - strokeWidth/d;
        GeneralPath path = new GeneralPath();
        if (curvedPath == null) {

            path.moveTo((float)x0, (float)y0);
            path.lineTo((float)(x0 + (x1-x0)*trimmedProportion),
                    (float)(y0 + (y1-y0)*trimmedProportion));
        } else {
            path.append(curvedPath, false);
        }
        // theta points backward along the link, from the tip toward the source, so the barbs
        // extend back from p1.
        final double theta = curvedPath != null ?
                getTheta(curvedPath) : Math.atan2(y0-y1, x0-x1);

        // Both barb ends lie h from p1 at theta ± ANGLE; the head is an open V (move, line to tip,
        // line), not a filled triangle.
        final float x0p = (float)(x1 + h*Math.cos(theta - ANGLE));
        final float y0p = (float) (y1 + h*Math.sin(theta-ANGLE));
        final float x1p = (float)(x1 + h*Math.cos(theta + ANGLE));
        final float y1p = (float) (y1 + h*Math.sin(theta+ANGLE));
        path.moveTo(x0p, y0p);
        path.lineTo((float)x1, (float)y1);
        path.lineTo(x1p, y1p);
        return path;
    }

    /**
     * Each pass copies the previous segment's first coordinate pair before reading the next one,
     * so the angle runs from the last segment's first pair back to the one before it; for straight
     * segments, that is from the end point back to the previous vertex.
     */
    protected double  getTheta(Shape curvedPath) {
        PathIterator iterator = curvedPath.getPathIterator(null);
        float[] currentPoint = new float[6];
        float[] nextPoint = new float[2];

        while(!iterator.isDone()) {
            nextPoint[0] = currentPoint[0];
            nextPoint[1] = currentPoint[1];
            iterator.currentSegment(currentPoint);
            iterator.next();
        }
        return Math.atan2(nextPoint[1] - currentPoint[1], nextPoint[0] - currentPoint[0]);
    }


    protected  Shape makeSelfLink (Point2D p, float size, float strokeWidth) {
        float s = getHeadSize(strokeWidth);
        final double FUDGE = -Math.PI/12.0;
        // Offsetting the box by size·(1−cos 45°) puts p on the circle, up and to the left of its
        // centre, since the centre sits size·cos 45° away on each axis.
        float xBase = (float) (p.getX() - size * (1.0 - Math.cos(Math.PI/4.0)));
        float yBase = (float) (p.getY() - size * (1.0 - Math.cos(Math.PI/4.0)));
        float x = xBase + size;
        float y = yBase + 2*size;

        // The head tip is at the bottom of the circle, and FUDGE tilts both barbs a further π/12
        // clockwise.
        float x0p = (float) (x + (s*Math.cos(-ANGLE+FUDGE)));
        float y0p = (float) (y + (s*Math.sin(-ANGLE+FUDGE)));
        float x1p = (float) (x + (s*Math.cos(ANGLE+FUDGE)));
        float y1p = (float) (y + (s*Math.sin(ANGLE+FUDGE)));

        GeneralPath path = new GeneralPath();
        path.append(new Ellipse2D.Double(xBase,yBase, 2*size, 2*size), false);

        path.moveTo(x, y);
        path.lineTo(x0p, y0p);
        path.moveTo(x, y);
        path.lineTo(x1p, y1p);
        return path;
    }

    /**
     * With strokeWidth 4 and aspect 1 the head is sqrt(4)·1·6 = 12 units long.
     */
    protected float getHeadSize(double strokeWidth) {
        return (float)(Math.sqrt(strokeWidth)*aspect*6.0);
    }
}
