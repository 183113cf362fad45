/*
 * Represents a rectangular guide as a ShapePrimitive, passing every constructor argument and each
 * item-info lookup straight to the superclass.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * RectangleGuidePrimitive is a ShapePrimitive used for rectangular guides.
 */
public class RectangleGuidePrimitive extends ShapePrimitive {
    public RectangleGuidePrimitive(
            Identifier id, Cases c, PointArray points, Renderer[] renderers, GeometryTable geometryTable, Rectangle2D bounds) {
        // Id, cases, points, renderers, geometry table and bounds go through unchanged and in the
        // same order.
        super(id, c, points, renderers, geometryTable, bounds);
    }

    /**
     * The result is whatever the superclass returns for this case and shape.
     */
    ItemInfo getItemInfo(
            GraphicsProcessor g, RendererContext rc, int caseIndex, Shape shape)
            throws VisualizationException {
        ItemInfo info = super.getItemInfo(g, rc, caseIndex, shape);
        if (info != null) return info;
        
        // Reached only when the superclass found nothing, so callers still get null.
        return null;
   }


}
