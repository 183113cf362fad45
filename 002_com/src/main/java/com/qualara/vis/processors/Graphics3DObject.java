/*
 * Represents one queued drawing command with a depth and a draw-sequence index, and decides
 * painter's-algorithm ordering between two such commands. Subclasses supply the extents, vertex
 * points, plane and 2D shape that the ordering tests read. The final canBeDrawnBehind runs cheap
 * depth and extent checks first, then plane-side tests, and only then an exact projection
 * intersection. compareTo sorts by z and then by index, and opacity is fixed from the paint when
 * the object is built.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.ShapeIntersection;

import java.awt.Shape;

public abstract class Graphics3DObject implements Comparable {

    protected final GraphicsState state;
    protected final float z;
    protected final int index;
    protected final ItemInfo info;

    //Cached from the paint's alpha at construction
    private final boolean isOpaque;

    protected Graphics3DObject(GraphicsState state, float z, int index, ItemInfo info) {
        this.state = state;
        this.z = z;
        this.index = index;
        if (info == null) {
            this.info = null;
        } else {
            // Builds the info through makeItemInfo from the identifier and all values, rather than
            // keeping the caller's reference.
            this.info = ItemInfo.makeItemInfo(info.getIdentifier(), info.getAll());
        }

        // Opaque only when the paint's main colour has alpha exactly 255; an alpha of 254 counts
        // as translucent, so such an object never hides anything during ordering.
        this.isOpaque = NamedColor.getMainColor(state.paint).getAlpha() == 255;
    }

    static Graphics3DObject createShapeDrawn(Shape s, ItemInfo info, float z, int index, GraphicsState state) {
        return new ShapeDrawnObject(s, info, z, index, state);
    }

    static Graphics3DObject createShapeFilled(Shape s, ItemInfo info, float z, int index, GraphicsState state) {
        return new ShapeFilledObject(s, info, z, index, state);
    }

    static Graphics3DObject createText(DrawableText layout, ItemInfo info, float z, int index, GraphicsState state) {
        return new TextObject(layout, info, z, index, state);
    }

    public static Graphics3DObject createTextString(String text, float x, float y, float z, ItemInfo info, int index, GraphicsState state) {
        return new TextStringObject(text, x, y, z, info, index, state);
    }

    static Shape3DObject create3DShape(Shape3D shape, ItemInfo info, int index, GraphicsState state) {
        return new Shape3DObject(state, shape, info, index);
    }

    public abstract void draw(GraphicsProcessor g);

    public abstract Graphics3DObject split(ClippingPlane clippingPlane);

    protected abstract ClippingPlane getClippingPlane(boolean b);

    protected abstract Range getXExtent();

    protected abstract Range getYExtent();

    protected abstract boolean isSplittable();

    protected abstract float[][] getPoints();

    protected abstract Shape getShape();

    public final int compareTo(Object o) {
        Graphics3DObject other = (Graphics3DObject)o;
        int zOrder = Double.compare(this.z, other.z);
        // Equal depths fall back to draw order: z 1.0 with index 3 against z 1.0 with index 7
        // gives -4, so the earlier command sorts first.
        return (zOrder == 0) ? this.index - other.index : zOrder;
    }

    /**
     * Returns the minimum Z coordinate of the current graphics object.
     *
     * @return the minimum z coordinate
     */
    public double getMinZ() {
        // In this base class an object is flat at one depth, so the minimum and maximum z are both
        // z; subclasses may widen the range.
        return z;
    }

    /**
     * Returns <code>true</code> if the current graphics object is completely
     * hidden by the given graphics object. This implementation always
     * returns <code>false</code>.
     *
     * @param q the graphics object to check against.
     * @return <code>true</code> if this graphics object is hidden by q or
     *         <code>false</code> otherwise.
     */
    public boolean isObscuredBy(final Graphics3DObject q) {
        return false;
    }

    /**
     * Returns <code>true</code> if this 3-dimensional shape is opaque.
     *
     * @return <code>true</code> if this shape is opaque, <code>false</code>
     *         otherwise.
     */
    public boolean isOpaque() {
        return isOpaque;
    }

    /**
     * Returns the z coordinate of this shape
     */
    public double getMaxZ() {
        return z;
    }

    /**
     * Sets the state of the stroke graphics state.
     *
     * @param state the graphics state.
     */
    public void setStrokeState(final GraphicsState state) {
    }

    /**
     * Sets the state of the fill graphics state.
     *
     * @param state the graphics state.
     */
    public void setFillState(final GraphicsState state) {
    }

    /**
     * Must be paired with removeRotation after drawing, so the processor's rotation is undone; a
     * zero angle skips both calls.
     */
    protected void applyRotation(GraphicsProcessor g) {
        if (state.rotateAngle == 0) {
            return;
        }
        g.rotate(state.rotateAngle, (float)state.rotatePoint.getX(),
                (float)state.rotatePoint.getY());
    }

    protected void removeRotation(GraphicsProcessor g) {
        if (state.rotateAngle == 0) {
            return;
        }
        g.rotate(-state.rotateAngle, (float)state.rotatePoint.getX(),
                (float)state.rotatePoint.getY());
    }

    /**
     * Tests run cheapest first, and any test that proves no conflict returns true. For case 1, a
     * maximum z of 2 against the other's minimum z of 2 already passes.
     */
    public final boolean canBeDrawnBehind(Graphics3DObject other) {
        //case 1
        if (this.getMaxZ() <= other.getMinZ()) {
            return true;
        }
        //case 2
        if (!this.getXExtent().significantlyOverlaps(other.getXExtent())) {
            return true;
        }
        //case 3
        if (!this.getYExtent().significantlyOverlaps(other.getYExtent())) {
            return true;
        }
        // Planes are only fetched once both extents overlap significantly.
        ClippingPlane otherClippingPlane = other.getClippingPlane(true);
        ClippingPlane clippingPlane = this.getClippingPlane(true);
        //case 4
        if (coplanar(otherClippingPlane, clippingPlane)) {
            return true;
        }
        //case 5
        if (this.onOppositeSideOfPlane(otherClippingPlane)) {
            return true;
        }
        //case 6
        if (other.onSameSideOfPlane(clippingPlane)) {
            return true;
        }
        //case 7
        if (!this.projectionsOverlap(other.getShape())) {
            return true;
        }

        return false;
    }

    private boolean coplanar(ClippingPlane otherClippingPlane, ClippingPlane clippingPlane) {
        // Uses a tolerance of .0001; a null plane for the other object is never treated as
        // coplanar.
        if ((otherClippingPlane != null) && otherClippingPlane.equals(clippingPlane, .0001)) {
            return true;
        }
        return false;
    }

    private boolean projectionsOverlap(Shape shape) {
        return ShapeIntersection.intersect(this.getShape(),shape);
    }

    /**
     * Repeats tests 5 and 6 with the roles swapped. In Graphics3D a true result moves the other
     * object to the front instead of splitting the candidate.
     */
    public boolean cantDrawBehindButOtherCan(Graphics3DObject other) {
        //case 5
        if (other.onOppositeSideOfPlane(this.getClippingPlane(true))) {
            return true;
        }
        //case 6
        if (this.onSameSideOfPlane(other.getClippingPlane(true))) {
            return true;
        }

        return false;
    }

    private boolean onOppositeSideOfPlane(ClippingPlane clippingPlane) {
        // The reference side is the plane's value at (0, 0, 10000), a point far along z. Points
        // are stored column-wise, with x, y and z in rows 0, 1 and 2. A point within 0.000001 of
        // the plane counts as lying on it and never disqualifies the object.
        double planeValue = clippingPlane.planeValue(0, 0, 10000);
        float[][] points = this.getPoints();
        for (int row = 0; row < points[0].length; row++) {
            double value = clippingPlane.planeValue(points[0][row], points[1][row], points[2][row]);
            // Any vertex strictly on the reference side fails the test, so a true result means
            // every vertex is on the plane or on the opposite side.
            if ((Math.abs(value) > 0.000001) && (value * planeValue > 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same scan as onOppositeSideOfPlane, but every vertex must be on the plane or on the
     * reference point's side.
     */
    private boolean onSameSideOfPlane(ClippingPlane clippingPlane) {
        double planeValue = clippingPlane.planeValue(0, 0, 10000);
        float[][] points = this.getPoints();
        for (int row = 0; row < points[0].length; row++) {
            double value = clippingPlane.planeValue(points[0][row], points[1][row], points[2][row]);
            if ((Math.abs(value) > 0.000001) && (value * planeValue < 0)) {
                return false;
            }
        }
        return true;
    }
}
