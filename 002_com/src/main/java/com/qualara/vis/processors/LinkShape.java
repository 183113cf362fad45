package com.qualara.vis.processors;

import com.qualara.vis.specification.style.StrokeCapType;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.styles.SymbolMaker;
import com.qualara.vis.view.transform.Transform;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A shape which represents a link between two consecutive points of a
 * {@link PointArray}.  Parts may be removed from the ends with
 * {@link #setStartGap} and {@link #setEndGap}, and the ends may be moved with
 * {@link #setStartOffset} and {@link #setEndOffset}.  The actual shape is built
 * lazily by the {@link SymbolMaker}.
 */

public class LinkShape implements Shape {
    private final SymbolMaker maker;
    private final PointArray baseData;
    private final int startIndex;
    private final float lineWidth;
    private final Transform transform;
    private final boolean preserveStraightLines;
    private final StrokeCapType lineCap;

    /**
     * Gaps default to 0 and offsets to null until the setters are called.
     */
    private float startGap;
    private float endGap;
    private Shape shape;
    private Point2D startOffset;
    private Point2D endOffset;

    /**
     * Constructs a new LinkShape
     * @param maker the {@code SymbolMaker} for this link
     * @param baseData the {@code PointArray} holding this link's points
     * @param startIndex the index of this link's starting point in the {@code PointArray}
     * @param transform the {@code Transform} which converts from source coordinates on this link to display coordinates
     * @param preserveStraightLines whether the link is kept straight when transformed
     * @param lineWidth the width of the line for this link
     * @param lineCap the {@code StrokeCapType} for this link
     */
    public LinkShape(SymbolMaker maker, PointArray baseData, int startIndex,
            Transform transform, boolean preserveStraightLines,
            float lineWidth, StrokeCapType lineCap) {
        this.maker = maker;
        this.baseData = baseData;
        this.startIndex = startIndex;
        this.lineWidth = lineWidth;
        this.transform = transform;
        this.preserveStraightLines = preserveStraightLines;
        this.lineCap = lineCap;
    }

    public Rectangle getBounds() {
        return getShape().getBounds();
    }

    public Rectangle2D getBounds2D() {
        return getShape().getBounds2D();
    }

    /**
     * Returns true if and only if this link has the same source data location as end data location (i.e. is being drawn from point to itself)
     * @return whether this is a self link
     */
    public boolean isSelfLink() {
        // Compares row startIndex with the next row, so startIndex + 1 must be a valid row.
        return baseData.rowsAreEqual(startIndex, startIndex + 1);
    }

    /**
     * @param endGap the gap to leave at the end of the line
     */
    public void setEndGap(float endGap) {
        this.endGap = endGap;
        // Dropping the cached shape forces a rebuild on next use with the new gap.
        this.shape = null;
    }

    /**
     * Moves the end point of the link by an offset in display coordinates.
     *
     * @param offset the offset, or null for none
     */
    public void setEndOffset(Point2D offset) {
        this.endOffset = offset;
        this.shape = null;
    }

    /**
     * @param startGap the gap to leave at the beginning of the line
     */
    public void setStartGap(float startGap) {
        this.startGap = startGap;
        this.shape = null;
    }

    /**
     * Moves the start point of the link by an offset in display coordinates.
     *
     * @param offset the offset, or null for none
     */
    public void setStartOffset(Point2D offset) {
        this.startOffset = offset;
        this.shape = null;
    }

    /**
     * Built lazily and cached until a gap or offset setter clears it.
     */
    private Shape getShape() {
        if (this.shape == null) {
            this.shape = makeShape();
        }
        return shape;
    }

    //Shape methods delegate to the computed shape
    public boolean contains(double x, double y) {
        return getShape().contains(x, y);
    }

    public boolean contains(Point2D p) {
        return getShape().contains(p);
    }

    public boolean intersects(double x, double y, double w, double h) {
        return getShape().intersects(x, y, w, h);
    }

    public boolean intersects(Rectangle2D r) {
        return getShape().intersects(r);
    }

    public boolean contains(double x, double y, double w, double h) {
        return getShape().contains(x, y, w, h);
    }

    public boolean contains(Rectangle2D r) {
        return getShape().contains(r);
    }

    public PathIterator getPathIterator(AffineTransform at) {
        return getShape().getPathIterator(at);
    }

    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return getShape().getPathIterator(at, flatness);
    }

    //Builds the link shape in display coordinates
    private Shape makeShape() {
        // Exactly two rows are taken: this link's start and end.
        PointArray points =
                baseData.getSubArray(startIndex, startIndex + 2); //start & end
        points = modifyForOffset(points); //won't do anything if neither offset is set

        // The offsets are already folded into the data points, so this single transform yields
        // display coordinates with the offsets applied.
        PointArray p = transform.transform(points, !preserveStraightLines,
                false);

        return maker.makeLinkShape(p, startGap, endGap, lineWidth, lineCap,
                preserveStraightLines);
    }

    /**
     * Applies the start and end offsets in display coordinates and maps the
     * points back to data coordinates.  If the transform cannot be inverted,
     * the original points are returned.
     */
    private PointArray modifyForOffset(PointArray points) {
        // Offsets are in display coordinates, so points are transformed first, then shifted, then
        // mapped back. Row 0 holds x and row 1 holds y; column 0 is the start and column 1 the
        // end. A start at (100,50) with offset (5,-3) becomes (105,47).
        PointArray p = transform.transform(points, false, false);

        if (startOffset != null) {
            p.set(0, 0, (float) (p.get(0, 0) + startOffset.getX()));
            p.set(1, 0, (float) (p.get(1, 0) + startOffset.getY()));
        }
        if (endOffset != null) {
            p.set(0, 1, (float) (p.get(0, 1) + endOffset.getX()));
            p.set(1, 1, (float) (p.get(1, 1) + endOffset.getY()));
        }

        //undo this transform for our approach here (subsequent transform() will redo)
        try {
            return transform.inverseTransform(p);
        } catch (NoninvertibleTransformException e) {
            // With a transform that cannot be inverted, both offsets are silently ignored.
            return baseData.getSubArray(startIndex, startIndex + 2);
        }
    }
}
