package com.qualara.vis.engine.builder;

import com.qualara.vis.engine.builder.frame.ChartFrame;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.model.layout.Layout;
import com.qualara.vis.model.scales.Scale;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A container for all the Layout information for a frame, including:
 * - the layout built for the frame
 * - the element graphic, which supplies coordinates and scales
 */
public class FrameInfo {

    private Layout layout;
    private ChartFrame frame;
    private ElementGraphic graphic;

    public FrameInfo(Layout layout, ChartFrame frame, ElementGraphic graphic) {
        this.layout = layout;
        this.frame = frame;
        this.graphic = graphic;
    }

    public Layout getLayout() {
        return layout;
    }

    public ChartFrame getFrame() {
        return frame;
    }

    public Coordinates getCoordinates() {
        // This assumes the graphic has aesthetics; a null graphic throws NullPointerException.
        return graphic.getAesthetics().getCoordinates();
    }

    public ElementGraphic getGraphic() {
        return graphic;
    }

    // position scales of the element for the layout's root cell
    public Scale[] getScales() throws VisualizationException {
        return graphic.getPositionScales(layout.getRootCell());
    }

    public void buildLayout(Pool pool) throws VisualizationException {
        // determine the bounds, after border.
        Rectangle2D bounds = frame.getBounds();
        // Percentage sizes in the frame style resolve against the shorter side of the frame. For a
        // 400 by 300 frame, 100% is 300.
        float size100percent = (float) Math.min(bounds.getWidth(), bounds.getHeight());
        // The layout cell sits inside the border, so cells never overlap the frame decoration.
        Rectangle2D cellBounds = frame.getStyle().getBoxDecoration(size100percent).shrinkByBorder(bounds);
        layout.build(cellBounds);
    }


    public List getAxisGraphics() {
        // Axes are siblings of the element graphic under the same parent, not children of the
        // element.
        return graphic.getParent().getChildrenOfType(AxisGraphic.class);
    }

    public void copyLayout(ElementGraphic laidOut) throws VisualizationException {
        // This replaces this frame's layout with the one already computed for another element, so
        // the layout must be built before this call.
        layout.copyLayoutFrom(laidOut);
    }
}
