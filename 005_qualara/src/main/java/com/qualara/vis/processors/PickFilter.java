/*
 * Picks chart items that a given shape touches, and finds which character of a text item lies
 * under the shape's centre. Item shapes are tested against the pick shape, and graphics whose
 * bounds miss the search area are skipped.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.processors.picking.InformationProcessorFilter;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.ShapeIntersection;
import com.qualara.vis.view.primitives.Primitive;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class PickFilter implements InformationProcessorFilter {

    private final Shape shape;
    private Point2D focusPoint;

    public PickFilter(Shape shape) {
        this.shape = shape;
        Rectangle2D bounds2D = shape.getBounds2D();
        // The centre of the pick shape's bounds is the single point used to hit-test text.
        this.focusPoint = new Point2D.Double(bounds2D.getCenterX(), bounds2D.getCenterY());
    }

    public Point2D getFocusPoint() {
        return this.focusPoint;
    }

    public boolean matches(ItemInfo info, Shape shape) {
        // Items with no info never match.
        return (info != null) && ShapeIntersection.intersect(shape, this.shape);
    }

    public InformationProcessorFilter.SubPartInfo getSubPartInfo(ItemInfo info, DrawableText text, AffineTransform transform) {
        Point2D local = null;
        try {
            // Maps the focus point into the text's own coordinates; if the transform cannot be
            // inverted, (-1, -1) means nothing was picked.
            local = transform.inverseTransform(focusPoint, null);
        } catch (NoninvertibleTransformException e) {
            Log.severe("Could not invert transform");
            return new InformationProcessorFilter.SubPartInfo(-1, -1);
        }
        int pick = text.pick(local);
        int composite = -1;
        // For items with subparts, the picked index is turned into a composite index plus an
        // offset into it; a pick of 7 in a composite starting at 5 gives offset 2.
        if (((int[]) info.get(ItemInfo.SUBPARTS_KEY)) != null && pick >= 0) {
            composite = text.getCompositeIndexAt(pick);
            pick = text.pick(local) - text.getCompositeStart(composite);
        }
        return new InformationProcessorFilter.SubPartInfo(composite, pick);
    }

    public boolean isInterested(Graphic graphic, List facetNumbers, Rectangle2D area) {
        // Axis graphics are always visited, whatever their bounds.
        if (graphic instanceof AxisGraphic) { //If it's a guide we're interested in, for now
            return true;
        }
        Rectangle2D bounds = graphic.getBounds();
        if (bounds == null || !bounds.intersects(area)) {
            return false;
        }
        // Only element graphics given a list are narrowed further: at least one listed primitive
        // with bounds must meet the area.
        if (facetNumbers == null || !(graphic instanceof ElementGraphic)) {
            return true;
        }
        for (int i = 0, max = facetNumbers.size(); i < max; i++) {
            Primitive p = (Primitive) facetNumbers.get(i);
            bounds = p.getBounds();
            if (bounds == null) {
                continue;
            }
            if (bounds.intersects(area)) {
                return true;
            }
        }
        return false;
    }

    public Shape getShape() {
        return shape;
    }
}
