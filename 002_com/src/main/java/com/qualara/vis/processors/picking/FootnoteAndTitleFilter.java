/*
 * A picking filter that accepts only items drawn for label or label-frame specifications that
 * contain a footnote or title label. isInterested first admits container, cell and text graphics.
 * matches then rejects zero-area shapes, missing item info and the listed chart-level
 * specifications before searching label descendants. getSubPartInfo hands back one shared value
 * whatever it is given.
 */
package com.qualara.vis.processors.picking;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.frames.CellGraphic;
import com.qualara.vis.model.graphics.frames.ContainerGraphic;
import com.qualara.vis.model.graphics.guides.TextGraphic;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.ZOrderedVisualSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.util.Copyright;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class FootnoteAndTitleFilter implements InformationProcessorFilter {
    /**
     * Both fields of SubPartInfo are final, so this single instance with -1 for index and
     * locationWithinPart can be returned on every call.
     */
    private final static SubPartInfo SUB_PART_INFO = new SubPartInfo(-1, -1);

    public SubPartInfo getSubPartInfo(final ItemInfo itemInfo, final DrawableText text, final AffineTransform transform) {
        return SUB_PART_INFO;
    }

    public boolean isInterested(final Graphic graphic, final List internalLayers, final Rectangle2D viewRect) {
        return graphic instanceof ContainerGraphic || graphic instanceof TextGraphic || graphic instanceof CellGraphic;
    }

    public boolean matches(final ItemInfo itemInfo, final Shape boundary) {
        // A shape with zero width or height, such as a flat line, is rejected before the item info
        // is looked at.
        if(boundary.getBounds2D().getWidth() == 0 || boundary.getBounds2D().getHeight() == 0) {
            return false;
        }

        if(itemInfo == null) {
            return false;
        }


        final Identifier identifier = itemInfo.getIdentifier();

        // These types return false before the label test, so an identifier that also implements a
        // label type is still rejected.
        if(identifier instanceof VisualizationSpecification
        || identifier instanceof GraphSpecification
        || identifier instanceof FacetLevelSpecification
        || identifier instanceof ZOrderedVisualSpecification
        || identifier instanceof CoordinatesSpecification) {
            return false;
        }

        if(identifier instanceof LabelSpecification
        || identifier instanceof LabelFrameSpecification) {
            // The first descendant whose purpose is a footnote or a title ends the search with
            // true; an empty array falls through to false.
            final LabelSpecification[] labelFrames = ((Specification)identifier).findDescendantsOfType(LabelSpecification.class);

            for(LabelSpecification ls : labelFrames) {
                if(LabelPurposeType.isFootnote(ls.getLabelPurpose())
                || LabelPurposeType.isTitle(ls.getLabelPurpose())) {
                    return true;
                }
            }

        }
        // Reached for any other identifier type, or for labels with no footnote or title
        // descendant.
        return false;
    }
}
