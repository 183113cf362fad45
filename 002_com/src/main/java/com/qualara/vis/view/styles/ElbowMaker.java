/*
 * Draws links as elbowed paths, optionally ending in an arrowhead, between the first and last
 * points of a PointArray. makeLinkShape pulls each end back by its gap plus the margin from
 * LinkArrowMaker, then hands off to a self-link hook when the ends are under one unit apart, or to
 * makeVertical or makeHorizontal, which run along one axis to the midpoint, across, and on to the
 * end. withArrow decides whether the arrowhead is added.
 */
package com.qualara.vis.view.styles;

import com.qualara.vis.specification.style.StrokeCapType;
import com.qualara.vis.util.PointArray;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class ElbowMaker extends LinkArrowMaker {
    private final boolean withArrow;

    public ElbowMaker(float angle, float aspect, boolean withArrow) {
        super(angle, aspect);
        this.withArrow = withArrow;
    }

    public boolean canHandleCurvedPath() {
        return false;
    }

    /**
     * Draws an open square hook beside the point: for radius 10 at (0, 0) it runs (10, 0), (15,
     * 0), (15, 15), (0, 15), (0, 10).
     */
    public Shape makeSelfLink(Point2D p, float radius, float strokeWidth) {
        float x1 = (float) p.getX();
        float y1 = (float) p.getY();
        GeneralPath path = new GeneralPath();
        path.moveTo(x1 + radius, y1);
        path.lineTo(x1 + 1.5f * radius, y1);
        path.lineTo(x1 + 1.5f * radius, y1 + 1.5f * radius);
        path.lineTo(x1, y1 + 1.5f * radius);
        path.lineTo(x1, y1 + radius);
        return path;
    }

    public Shape makeLinkShape(PointArray p, float startGap, float endGap,
                               float strokeWidth, StrokeCapType lineCap, boolean preserveStraightLines) {
        // Row 0 supplies x and row 1 supplies y; only the first and last columns are read.
        float x1 = p.get(0, 0);
        float y1 = p.get(1, 0);
        float x2 = p.get(0, p.length() - 1);
        float y2 = p.get(1, p.length() - 1);
        float spaceAtStart = startGap + getLinkStartMargin(strokeWidth, lineCap);
        float spaceAtEnd = endGap + getLinkEndMargin(strokeWidth, lineCap);
        double d = Point2D.distance(x1, y1, x2, y2);
        if (d < 1) {
            return makeSelfLink(new Point2D.Double(x1, y1), spaceAtStart,
                    strokeWidth);
        }
        // Goes vertical when the y distance beats the smaller of the x distance and the start
        // spacing: from (0, 0) to (100, 10) with spaceAtStart 5, 10 > 5 picks vertical, but to
        // (100, 3) it stays horizontal.
        if (Math.abs(y2 - y1) > Math.min(Math.abs(x2 - x1), spaceAtStart)) {
            return makeVertical(x1, y1, spaceAtStart, x2, y2, spaceAtEnd, d, strokeWidth);
        } else {
            return makeHorizontal(x1, y1, spaceAtStart, x2, y2, spaceAtEnd, d, strokeWidth);
        }
    }

    private Shape makeVertical(float x1, float y1, float spaceAtStart, float x2,
                               float y2, float spaceAtEnd, double length, float strokeWidth) {
        // Both offsets point from each end toward the other, so the line starts spaceAtStart past
        // y1 and stops spaceAtEnd short of y2.
        float startOffset = y2 > y1 ? spaceAtStart : -spaceAtStart;
        float endOffset = y2 > y1 ? -spaceAtEnd : spaceAtEnd;
        GeneralPath path = new GeneralPath();
        path.moveTo(x1, y1 + startOffset);
        path.lineTo(x1, (y1 + y2) / 2f);
        path.lineTo(x2, (y1 + y2) / 2f);
        // The arrow needs the straight end-to-end distance to exceed 1.1 stroke widths; shorter
        // links get a plain end.
        if (withArrow && length > strokeWidth * 1.1) {
            // Stops the line short of the tip: with y1 0, y2 100, endOffset -5, stroke 2 and
            // length 100, reduced is 0.98, so the line ends at 93.1 while the tip is at 95.
            float reduced = (float) (1 - (strokeWidth / length));
            path.lineTo(x2, y1 + (y2 + endOffset - y1) * reduced);
            // Points back along the final vertical run, straight up or down; the two arms sit PI/5
            // either side of it.
            double theta = Math
                    .atan2(y1 - y2, 0);
            float headSize = getHeadSize(strokeWidth);
            // Caps the head at half the end-to-end distance so it cannot outgrow a short link.
            if (headSize > (length / 2)) {
                headSize = (float) length / 2;
            }
            float ax1 = (float) (x2 + headSize * Math.cos(theta - Math.PI / 5));
            float ay1 = (float) (y2 + endOffset + headSize * Math.sin(theta - Math.PI / 5));
            float ax2 = (float) (x2 + headSize * Math.cos(theta + Math.PI / 5));
            float ay2 = (float) (y2 + endOffset + headSize * Math.sin(theta + Math.PI / 5));
            // moveTo starts a separate subpath for the head, drawn arm, tip, arm.
            path.moveTo(ax1, ay1);
            path.lineTo(x2, y2 + endOffset);
            path.lineTo(ax2, ay2);
        } else {
            path.lineTo(x2, y2 + endOffset);
        }
        return path;
    }

    private Shape makeHorizontal(float x1, float y1, float spaceAtStart, float x2,
                                 float y2, float spaceAtEnd, double length, float strokeWidth) {
        // Mirrors makeVertical with x and y swapped; theta below is 0 or PI, pointing back along
        // the final horizontal run.
        float startOffset = x2 > x1 ? spaceAtStart : -spaceAtStart;
        float endOffset = x2 > x1 ? -spaceAtEnd : spaceAtEnd;
        GeneralPath path = new GeneralPath();
        path.moveTo(x1 + startOffset, y1);
        path.lineTo((x1 + x2) / 2f, y1);
        path.lineTo((x1 + x2) / 2f, y2);
        if (withArrow && length > strokeWidth * 1.1) {
            float reduced = (float) (1 - (strokeWidth / length));
            path.lineTo(x1 + (x2 + endOffset - x1) * reduced, y2);
            double theta = Math
                    .atan2(0, x1 - x2);
            float headSize = getHeadSize(strokeWidth);
            if (headSize > (length / 2)) {
                headSize = (float) length / 2;
            }
            float ax1 = (float) (x2 + endOffset + headSize * Math.cos(theta - Math.PI / 5));
            float ay1 = (float) (y2 + headSize * Math.sin(theta - Math.PI / 5));
            float ax2 = (float) (x2 + endOffset + headSize * Math.cos(theta + Math.PI / 5));
            float ay2 = (float) (y2 + headSize * Math.sin(theta + Math.PI / 5));
            path.moveTo(ax1, ay1);
            path.lineTo(x2 + endOffset, y2);
            path.lineTo(ax2, ay2);
        } else {
            path.lineTo(x2 + endOffset, y2);
        }
        return path;
    }

}
