package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.primitives.ShapeUtilities;

import java.awt.Shape;
import java.util.Arrays;

/**
 * A filled shape drawn at a constant z, optionally with a pattern.
 */
class ShapeFilledObject extends ConstantZGraphics3DObject {
    private final Shape shape;

    public ShapeFilledObject(Shape shape, ItemInfo info, float z, int itemid, GraphicsState state) {
        // The x and y ranges come from the integer bounding box of the shape, so they can be
        // slightly wider than the exact fill.
        super(state, z, itemid, info, new Range(shape.getBounds().getMinX(), shape.getBounds().getMaxX()),
                new Range(shape.getBounds().getMinY(), shape.getBounds().getMaxY()));
        this.shape = shape;
    }

    /**
     * Draws this object using the passed GraphicsProcessor. Do not cache the GraphicsProcessor, use only for the duration of this call.
     */
    public void draw(GraphicsProcessor g) {
        g.setClip(state.clip);
        g.setInfo(info);
        applyRotation(g);
        g.setPaint(state.paint);
        // A pattern index of zero or less means a plain fill with the paint only.
        if (state.patternIndex > 0) {
            g.setPattern(state.patternIndex, state.patternColor);
        }
        g.fill(shape);
        // The pattern is always reset after filling, even when none was set, so a pattern never
        // carries over to the next object drawn with this processor.
        g.setPattern(0, null);
        removeRotation(g);
    }

    /**
     * {@inheritDoc}
     */
    protected ClippingPlane getClippingPlane(boolean front) {
        return ClippingPlane.makeZPlane(z, front);
    }

    /**
     * {@inheritDoc}
     */
    protected Shape getShape() {
        return shape;
    }

    /**
     * {@inheritDoc}
     */
    protected float[][] getPoints() {
        // Flattens the outline into x and y arrays; the z array is filled with this object's
        // constant z so all three arrays have the same length.
        float[][] points = ShapeUtilities.getPoints(getShape(), 0.5);
        float[][] result = new float[3][];
        result[0] = points[0];
        result[1] = points[1];
        result[2] = new float[result[0].length];
        Arrays.fill(result[2], z);
        return result;
    }
}
