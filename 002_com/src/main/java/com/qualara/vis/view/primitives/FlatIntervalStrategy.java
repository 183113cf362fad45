package com.qualara.vis.view.primitives;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.Shape3D;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.transform.Transform;
import com.qualara.vis.view.transform.TransformFactory;

import java.awt.Shape;

class FlatIntervalStrategy extends IntervalStrategy {
    private IntervalPrimitive intervalPrimitive;
    private Shape3D[] shapes;

    public FlatIntervalStrategy(IntervalPrimitive intervalPrimitive) {
        this.intervalPrimitive = intervalPrimitive;
        this.shapes = new Shape3D[intervalPrimitive.getIntervals().length() / 2];
    }

    /**
     * Build a flat polygon for each valid interval whose
     * style is visible.
     *
     * @param context rendering context; the renderers of each interval
     *   are applied to it before its shape is built.
     * @param intervalWidth width set on the context for each interval
     * @param intervalDepth not used by this strategy
     * @param size full size that the context width is divided by
     *   to get the relative interval size
     * @throws VisualizationException if applying the renderers fails
     */
    protected void prepare(RendererContext context, float intervalWidth, float intervalDepth, float size)
            throws VisualizationException {
        intervalPrimitive.resetStatistics();
        int setSize = shapes.length;
        for (int i = 0; i < setSize; i++) {
            // An interval is skipped when either its start or end point is invalid, and its slot
            // stays null.
            if (!intervalPrimitive.getIntervals().isValid(2 * i) || !intervalPrimitive.getIntervals().isValid(2 * i + 1)) {
                continue;
            }

            // Only the width is reset; depth is left as the renderers set it, since flat shapes
            // ignore it.
            context.setWidth(intervalWidth);
            intervalPrimitive.applyRenderers(i, context, false);
            Style style = intervalPrimitive.getStyle();
            // Hidden styles leave the slot null, so the getters treat the item as absent.
            if (!style.isVisible()) {
                continue;
            }

            Transform offsetTransform = TransformFactory.makeReverseOffsetTransform(context.getOffsetVector(), intervalPrimitive.getCellFullSize() * context.getOffset());
            float width = context.getWidth();
            // The boundary size is relative to the full size, for example 10 / 200 = 0.05.
            PointArray intervalBoundary = intervalPrimitive.computeIntervalBoundary(i, width / size);

            Transform transform = intervalPrimitive.getTransform();
            intervalBoundary = transform.transform(intervalBoundary, true, false);
            PointArray points = IntervalPrimitive.makeInterval(intervalBoundary, offsetTransform);
            shapes[i] = Shape3D.makePolygon(points);
        }
    }

    /**
     * Fill and stroke a single item.
     *
     * @param g graphics processor in which to render the item.
     * @param index data index of the item to be rendered
     * @param context renderer context for the item
     * @param itemInfo information about the item
     */
    protected void draw(GraphicsProcessor g, int index, RendererContext context, ItemInfo itemInfo) {
        intervalPrimitive.fillAndStroke(g, shapes[index], context, itemInfo);
    }

    /**
     * @return true if the shape array exists
     */
    public boolean isPrepared() {
        return shapes != null;
    }

    /**
     * Return the z of the item's shape, or the primitive's
     * default z if there is no shape for the item.
     *
     * @param index data index
     * @return z of the item
     */
    public float getItemZ(int index) {
        return shapes[index] == null ? intervalPrimitive.getDefaultZ() : shapes[index].getZ();
    }

    public Shape3D getLabelShape3D(int index) {
        return shapes[index];

    }

    /**
     * Return a shape for labeling.
     *
     * @param i element index
     * @return the fill shape, or the stroke shape if the fill
     *   shape is null; null if there is no shape for the element.
     */
    public Shape getLabelShape(int i) {
        if (shapes[i] == null) {
            return null;
        }

        Shape shape = shapes[i].getFillShape();
        if (shape != null) {
            return shape;
        }
        return shapes[i].getStrokeShape();

    }

    public Shape getShape(int i) {
        return shapes[i] == null ? null : shapes[i].getFillShape();
    }

    public boolean itemExists(int index) {
        return shapes[index] != null;
    }
}
