package com.qualara.vis.processors.picking;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.util.Copyright;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public interface InformationProcessorFilter {
    /**
     * An index or location of -1 means no sub-part or character position is reported.
     */
    final class SubPartInfo {
        final int index;
        final int locationWithinPart;

        public SubPartInfo(final int index, final int locationWithinPart) {
            this.index = index;
            this.locationWithinPart = locationWithinPart;
        }
    }

    /** Whether an item is of interest given an item info and the shape it was drawn to.
     */
    boolean matches(ItemInfo itemInfo, Shape boundary);

    /**
     * May return SubPartInfo(-1, -1) for no sub-part. drawInternal reads the fields without a null
     * check, so filters used for text must not return null.
     */
    SubPartInfo getSubPartInfo(ItemInfo itemInfo, DrawableText text, AffineTransform transform);

    /** Whether an item is of interest.
     * A filter should return true if the graphic may contain data for the filter
     * to consume.  For example, if an id needs to be found, graphics that are
     * not recorded for that id would return false.  However, we cannot decide
     * at this point whether the graphic actually *should* be recorded - only
     * that itemInfo drawn through it could possibly be recorded.
     * @param graphic The graphic being painted
     * @param internalLayers The layers that this graphic is contained within
     * @param viewRect The rectangle being viewed. (Areas outside of this are not visible.)
     * @return true if the graphic is possibly of interest given the current filter matching requirements.
     */
    boolean isInterested(Graphic graphic, List internalLayers, Rectangle2D viewRect);
}
