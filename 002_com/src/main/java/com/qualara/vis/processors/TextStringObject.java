package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.util.Range;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A plain text string drawn at a point with a constant z.
 */
class TextStringObject extends ConstantZGraphics3DObject{
    private final String text;
    private final float x, y, z;

    /**
     * <p>Constructor for TextStringObject.</p>
     *
     * @param text a {@link java.lang.String} object.
     * @param x a float.
     * @param y a float.
     * @param z a float.
     * @param info a {@link com.qualara.vis.ItemInfo} object.
     * @param itemIndex a int.
     * @param state a {@link com.qualara.vis.processors.GraphicsState} object.
     */
    public TextStringObject(String text, float x, float y, float z, ItemInfo info, int itemIndex, GraphicsState state) {
        // The ranges are a single point at x and y.
        super(state, z, itemIndex, info, new Range(x, x), new Range(y, y));
        this.text = text;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * {@inheritDoc}
     */
    public void draw(GraphicsProcessor g) {
        g.setClip(state.clip);
        g.setInfo(info);
        g.setPaint(state.paint);
        g.setStroke(state.stroke);
        // Rotation is applied only after clip, info, paint and stroke are set, and is removed
        // right after drawing, so the processor is left unrotated.
        applyRotation(g);
        g.drawString(text, x, y);
        removeRotation(g);
    }
        
    /** {@inheritDoc} */
    protected ClippingPlane getClippingPlane(boolean front) {
        return ClippingPlane.makeZPlane(z, front);
    }

    /** {@inheritDoc} */
    protected Shape getShape() {
        // A zero-size rectangle at x and y stands for the string's position.
        return new Rectangle2D.Double(x, y, 0, 0);
    }

    /** {@inheritDoc} */
    protected float[][] getPoints() {
        // A single point at x, y and z.
        return new float[][]{new float[]{x},new float[]{y},new float[]{z}};
    }
}
