/*
 * Defines the abstract contract for strategies that draw intervals such as bars, with each item
 * addressed by an integer index. A strategy is set up through prepare, reports that state through
 * isPrepared, and then answers per-index draw and shape queries.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.Shape3D;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.view.renderers.RendererContext;

import java.awt.Shape;

/**
 * Base class for strategies that draw intervals (such as bars).
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
abstract class IntervalStrategy {

    /**
     * Sizes are passed as floats; failures surface as VisualizationException.
     */
    protected abstract void prepare(RendererContext context, float width,
                                    float depth, float fullWidth) throws VisualizationException;

    /**
     * Renders the item at index using the given context and item info.
     */
    protected abstract void draw(GraphicsProcessor g, int index,
                                 RendererContext context, ItemInfo info);

    public abstract boolean isPrepared();


    /**
     * Returns the depth coordinate used for the indexed item.
     */
    public abstract float getItemZ(int index);

    /**
     * Returns the 2D shape used for the indexed item's label.
     */
    public abstract Shape getLabelShape(int index);

    public abstract Shape getShape(int index);

    /**
     * The owner skips drawing an item when this returns false.
     */
    public abstract boolean itemExists(int index);

    /**
     * Returns the 3D counterpart of the label shape, as a Shape3D.
     */
    public abstract Shape3D getLabelShape3D(int index);
}
