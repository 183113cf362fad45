/*
 * Draws each gridline as a run of straight segments inside the cell clip, using the style's main
 * stroke colour and a stroke sized from the smaller side of the device bounds. Every segment
 * carries the same item info, which is tagged with the part name. In 3D each segment gets its own
 * z. Labels and unprepare do nothing.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

public class GridlinePrimitive extends Primitive {
    private final String part;
    /**
     * Each array is one polyline whose consecutive points are joined, so an array with fewer than
     * two points draws nothing.
     */
    private final PointArray[] gridlines;

    public GridlinePrimitive(Identifier identifier, String part, PointArray[] gridlines, Rectangle2D bounds) {
        super(identifier, bounds);
        this.part = part;
        this.gridlines = gridlines;
    }

    public void drawLabels(GraphicsProcessor g, Rectangle2D outgoingDeviceBounds) {
    }

    public void draw(GraphicsProcessor g, Rectangle2D outgoingDeviceBounds) throws VisualizationException {
        if (!getStyle().isVisible()) {
            return;
        }

        pushCellClip(g);
        try {
            g.setPaint(getStyle().getColor(Style.MAIN, Style.STROKE));
            // The stroke scales against the smaller device dimension: bounds of 400 by 300 give
            // 300.
            float size100percent = ShapeUtilities.getMinimumDimension(outgoingDeviceBounds);
            g.setStroke(getStyle().getStroke(size100percent));

            Map map = new HashMap();
            map.put(ItemInfo.PART_KEY, part);
            ItemInfo info = ItemInfo.makeItemInfo(getIdentifier(), map);
            for (int i = 0; i < gridlines.length; i++) {
                PointArray data = (PointArray) gridlines[i].clone();
                for (int j = 1; j < gridlines[i].length(); j++) {
                    Line2D line = new Line2D.Double(data.get(0, j - 1), data.get(1, j - 1), data.get(0, j), data.get(1, j));
                    // A fresh context per segment keeps one segment's z from carrying over to the
                    // next.
                    RendererContext context = new RendererContext(getStyle(), size100percent, false, getFacet(), useStrokeWidthForWidth);
                    if (is3D()) {
                        // The segment takes the smaller endpoint z: 0.2 and 0.7 give 0.2.
                        context.setZ(Math.min(data.get(2, j - 1), data.get(2, j)));
                    }
                    stroke(g, line, context, info);
                }
            }

        } finally {
            // Popping in finally keeps the clip stack balanced even when stroking throws.
            popCellClip(g);
        }

    }

    protected void unprepare() {
    }

    protected LabelLocation getAutoLabelLocation() {
        return new LabelLocation(1, 1, 500, null);
    }
}
