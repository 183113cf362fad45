package com.qualara.vis.engine;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.view.styles.Style;

import java.awt.geom.Rectangle2D;

/**
 * The interface to be implemented by any primitive that is passed to a graphics processor in order
 * for it to be drawn and/or animated.
 */
public interface Processable {

    /**
     * Returns the style to use (in order to extract shadow information).
     */
    public Style getStyle();

    /**
     * Returns the style to use for collision/layout with shadows; it should indicate where the
     * labels are displayed, which might differ from the main style's position because of offsets
     * and frames.  May return null, in which case no label shadows are drawn.
     */
    public Style getStyleForShadow();

    /**
     * Draw the data items.
     *
     * @param processor the processor
     * @param bounds the search area to use for label placement
     */
    public void draw(GraphicsProcessor processor, Rectangle2D bounds)
            throws VisualizationException;

    /**
     * Draw the labels.
     *
     * @param processor the processor
     * @param bounds the search area to use for label placement
     */
    public void drawLabels(GraphicsProcessor processor, Rectangle2D bounds)
            throws VisualizationException;

}
