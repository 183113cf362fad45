/*
 * Filter that accepts everything: matches and isInterested return true for any input, and
 * getSubPartInfo returns one shared SubPartInfo built with -1, -1.
 */
package com.qualara.vis.processors.table;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.picking.InformationProcessorFilter;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Implementation of an information filter that always accepts the visual item.
 */
class AcceptAllFilter implements InformationProcessorFilter {

    /**
     * Created once and returned on every call, so all callers receive the same instance.
     */
    private static final SubPartInfo SUB_PART_INFO = new SubPartInfo(-1, -1);

    public boolean matches(ItemInfo itemInfo, Shape mousePos) {
        return true;
    }

    public SubPartInfo getSubPartInfo(ItemInfo itemInfo, DrawableText text, AffineTransform pixelTransform) {
        return SUB_PART_INFO;
    }

    public boolean isInterested(Graphic graphic, List internalLayers, Rectangle2D viewRect) {
        return true;
    }
}
