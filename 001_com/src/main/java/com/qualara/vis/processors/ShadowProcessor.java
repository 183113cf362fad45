package com.qualara.vis.processors;

import com.qualara.vis.util.Copyright;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Sets a shadow on the rendered image. Does not support gradients.  Drawn
 * objects are first rendered in the same color as the shadow but distorted by
 * the displacement amounts and then that object appears overlaid on the
 * object(s) themselves.  Generic object and text methods are delegated
 * to the base GraphicsProcessor.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ShadowProcessor extends GraphicsProcessor {
    private final GraphicsProcessor base;
    private double dx = 5.0;
    private double dy = 5.0;
    private AffineTransform transform =
            AffineTransform.getTranslateInstance(dx, dy);

    // updated during setPaint() if color is noted
    private Color ignoredColor = Color.black;
    private Color shadowColor = TRANSPARENT; // transparent as not drawn.
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    /**
     * Creates a new shadow GraphicsProcessor.
     *
     * @param base The GraphicsProcessor to which the actual cut rendering
     * will be delegated.
     */
    public ShadowProcessor(GraphicsProcessor base) {
        // No delegate is handed to the superclass. Rendering goes through the base field.
        super(null, base.needsInfo());
        this.base = base;
    }

    /**
     * See {@link GraphicsProcessor#draw(java.awt.Shape)}
     */
    @Override
    public void draw(Shape s) {
        // The base paint is switched to the shadow color even when shadow printing is off.
        base.setPaint(shadowColor);
        if (!noShadowPrint()) {
            base.draw(transform(s));
        }
    }

    /**
     * Draws the string in the shadow color, offset by the displacement.
     */
    public void drawString(String s, float x, float y) {
        base.setPaint(shadowColor);
        // Text is only translated, using dx and dy directly rather than the transform.
        base.drawString(s, (float) (x + dx), (float) (y + dy));
    }

    /**
     * See {@link GraphicsProcessor#drawInternal(com.qualara.vis.processors.GraphicsProcessor.DrawableText)}
     */
    @Override
    protected void drawInternal(DrawableText text) {
        base.drawInternalShadow(text);
    }

    /**
     * See {@link GraphicsProcessor#fill(java.awt.Shape)}
     */
    @Override
    public void fill(Shape s) {
        // The clip is dropped while the shadow fills, so the displaced copy is not cut by it, and
        // is put back afterwards. A null clip passed to setClip is restored as null.
        final Area oldClip = base.getCurrentClip();
        base.setClip(null);
        base.setPaint(shadowColor);
        if (!noShadowPrint()) {
            base.fill(transform(s));
        }
        base.setClip(oldClip);
    }

    /**
     * Moves a shape by the shadow offset. Shapes whose larger side is at least 1 are also scaled a
     * little about their own center.
     */
    private Shape transform(Shape shp) {
        // for small shapes, better to make them slightly bigger than
        // translate by x,y offset
        Rectangle2D b = shp.getBounds2D();
        double dist = Math.max(b.getHeight(), b.getWidth());
        // Shapes under 1 unit across are only translated. This also keeps a zero-size bounds away
        // from the .25/dist division.
        if (dist >= 1) {
            // Cloned because the shared transform field must keep only the plain translation.
            AffineTransform transf = (AffineTransform) transform.clone();
            transf.translate(b.getCenterX(), b.getCenterY());
            // The larger side grows by 0.25 units whatever its size. For dist = 10 the factor is
            // 1.025, so 10 becomes 10.25 and the center stays put before the offset is applied.
            transf.scale(1 + .25/dist, 1 + .25/dist);
            transf.translate(-b.getCenterX(), -b.getCenterY());
            return transf.createTransformedShape(shp);
        }
        else
            return transform.createTransformedShape(shp);
    }

    /**
     * See {@link GraphicsProcessor#draw(com.qualara.vis.processors.GraphicsProcessor.Shape3D)}
     */
    @Override
    public void draw(Shape3D shape) {
        // No shadow is drawn for 3D shapes.
    }

    /**
     * See {@link GraphicsProcessor#fill(com.qualara.vis.processors.GraphicsProcessor.Shape3D)}
     */
    @Override
    public void fill(Shape3D shape) {
        // No shadow is filled for 3D shapes.
    }

    /**
     * See {@link GraphicsProcessor#rotate(double, float, float)}
     */
    @Override
    public void rotate(double theta, float x, float y) {
        base.rotate(theta, x, y);
    }

    /**
     * Tracks the paint so that the primary can still be used.
     */
    @Override
    public void setPaint(Paint p) {
        // The paint is never passed to base, so everything here draws in shadowColor. Paints that
        // are not a Color, such as gradients, leave the last noted color unchanged.
        if (p instanceof Color)
            ignoredColor = (Color) p;
    }

    /**
     * See {@link GraphicsProcessor#getColor()}
     */
    @Override
    public Color getColor() {
        // Returns the last Color given to setPaint, which is black until one arrives, not the
        // shadow color.
        return ignoredColor;
    }

    /**
     * See {@link GraphicsProcessor#setStroke(java.awt.BasicStroke)}
     */
    @Override
    public void setStroke(BasicStroke s) {
        base.setStroke(s);
    }

    /**
     * See {@link GraphicsProcessor#setFont(java.awt.Font)}
     */
    @Override
    public void setFont(Font font) {
        base.setFont(font);
    }

    /**
     * See {@link GraphicsProcessor#getFont()}
     */
    @Override
    public Font getFont() {
        return base.getFont();
    }

    /**
     * See {@link GraphicsProcessor#startGroup(java.awt.geom.Rectangle2D, java.lang.String, java.lang.String)}
     */
    @Override
    public void startGroup(Rectangle2D bounds, String label, String id) {
        base.startGroup(bounds, label, id);
    }

    /**
     * See {@link GraphicsProcessor#finishGroup()}
     */
    @Override
    public void finishGroup() {
        base.finishGroup();
    }

    /**
     * See {@link GraphicsProcessor#start(java.awt.geom.Dimension2D)}
     */
    @Override
    public void start(Dimension2D size) {
        base.start(size);
    }

    /**
     * See {@link GraphicsProcessor#finish()}
     */
    @Override
    public void finish() {
        base.finish();
    }

    /**
     * Sets the shadow color and displacement of this processor.
     *
     * @param color the shadow color, or null for no shadow
     * @param dx the horizontal displacement
     * @param dy the vertical displacement
     */
    @Override
    public void setShadow(Color color, double dx, double dy) {
        // null implies no shadow
        if (color != null)
            shadowColor = color;
        else
            shadowColor = TRANSPARENT;

        this.dx = dx;
        this.dy = dy;
        // Rebuilt so that transform always matches dx and dy.
        transform = AffineTransform.getTranslateInstance(dx, dy);
    }

    /**
     * Test if printing is set to noshadowprint.
     *
     * @return True if the printing is suppose to have no shadows.
     */
    private boolean noShadowPrint() {
        // Shadows are only suppressed when the base is a Graphics2DProcessor with no-shadow
        // printing set. Every other base always gets shadows.
        return base instanceof Graphics2DProcessor
                && ((Graphics2DProcessor) base).getNoShadowPrint();
    }
}
