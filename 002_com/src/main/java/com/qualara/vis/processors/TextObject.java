package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.Range;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A laid-out text drawn at a constant z.
 */
class TextObject extends ConstantZGraphics3DObject {
    private final DrawableText layout;

    /**
     * <p>Constructor for TextObject.</p>
     *
     * @param layout a DrawableText object.
     * @param info a {@link com.qualara.vis.ItemInfo} object.
     * @param z a float.
     * @param itemIndex a int.
     * @param state a {@link com.qualara.vis.processors.GraphicsState} object.
     */
    TextObject(DrawableText layout, ItemInfo info, float z, int itemIndex, GraphicsState state) {
        // The ranges are a single point at the layout location.
        super(state, z, itemIndex, info, new Range(layout.getLocation().getX(), layout.getLocation()
                .getX()), new Range(layout.getLocation().getY(), layout.getLocation().getY()));
        this.layout = layout;
    }

    /**
     * {@inheritDoc}
     */
    public void draw(GraphicsProcessor g) {
        g.setClip(state.clip);
        g.setInfo(info);
        g.setPaint(state.paint);
        g.setStroke(state.stroke);
        applyRotation(g);
        g.draw(layout);
        removeRotation(g);
    }

    /** {@inheritDoc} */
    protected ClippingPlane getClippingPlane(boolean front) {
        return ClippingPlane.makeZPlane(z, front);
    }

    /** {@inheritDoc} */
    protected Shape getShape() {
        // A zero-size rectangle at the layout location stands for the text's position.
        return new Rectangle2D.Double(layout.getLocation().getX(), layout.getLocation().getY(), 0, 0);
    }

    /** {@inheritDoc} */
    protected float[][] getPoints() {
        Rectangle2D b;
        // The single point is the center of the attached shape when there is one, otherwise the
        // center of the visible text boundary, at this object's z.
        if (layout.getShapeAttachedTo() != null) {
            b = layout.getShapeAttachedTo().getBounds2D();
        }
        else {
            b = layout.getBoundary(BoundaryOption.VISIBLE).getBounds2D();
        }
        return new float[][] { new float[] { (float) b.getCenterX() }, new float[] { (float) b.getCenterY() }, new float[] { z } };
    }

}
