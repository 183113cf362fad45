/*
 * Moves one target item by an offset while drawing, or, in skip mode, draws everything except that
 * item. In normal mode only matching items are drawn: shapes are translated by `modify` and
 * strings are shifted. Matching compares the current info's id with the target's id, so info must
 * be supplied, as `needsInfo` requests. When not skipping, `isInterested` narrows work to graphics
 * listed in the target's ancestor set or with no identifier. Subclasses override `matches` and
 * `modify`.
 */
package com.qualara.vis.processors;

import com.qualara.vis.Identifier;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.specification.Specification;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Drag a shape to a new location.
 */
public class DragProcessor extends Graphics2DProcessor {
    protected final Specification target;
    protected Point2D offset;

    private final boolean skipTarget;
    protected final Set<Specification> interestedSet;

    public DragProcessor(Graphics2D g2d, Specification target, boolean skipMatches) {
        super(g2d);
        skipTarget = skipMatches;
        // Skip mode builds no set; `isInterested` returns before reading it.
        interestedSet = skipMatches ? null : makeAllParents(target);
        this.target = target;
        this.offset = new Point2D.Double();
    }


    /**
     * Walks `getParent` up to the root, e.g. a target whose parent P has no parent gives {target,
     * P}.
     */
    protected Set<Specification> makeAllParents(Specification spec) {
        Set<Specification> set = new HashSet<Specification>();

        while (spec != null) {
            set.add(spec);
            spec = spec.getParent();
        }

        return set;
    }


    public Point2D getOffset() {
        return offset;
    }


    public void setOffset(Point2D offset) {
        // The point is stored as given, so later changes to it by the caller move the drag.
        this.offset = offset;
    }


    public void draw(Shape shape) {
        // Skip mode draws non-matching shapes unchanged; normal mode draws only matching shapes,
        // moved.
        if (skipTarget) {
            if (!matches())
                super.draw(shape);
        }
        else if (matches())
            super.draw(modify(shape));
    }


    public boolean isInterested(Graphic graphic, List specList) {
        if (!super.isInterested(graphic, specList))
            return false;

        if (skipTarget)
            return true;

        Identifier id = graphic.getIdentifier();
        // Graphics without an identifier are always examined.
        return id == null || interestedSet.contains(id);
    }


    public void fill(Shape shape) {
        if (skipTarget) {
            if (!matches())
                super.fill(shape);
        }
        else if (matches()) {
            super.fill(modify(shape));
        }
    }


    public boolean needsInfo() {
        return true;
    }


    public void drawString(String str, float x, float y) {
        if (skipTarget) {
            if (!matches())
                super.drawString(str, x, y);
        }
        else if (matches())
            super.drawString(str, (float)(x + offset.getX()), (float)(y + offset.getY()));
    }


    protected boolean matches() {
        if (info == null)
            return false;

        String id = info.getId();
        return target.getId().equals(id);
    }


    protected Shape modify(Shape shape) {
        // E.g. offset (5, -3) moves a rectangle at (0, 0) to (5, -3) without changing its size.
        AffineTransform xform = AffineTransform.getTranslateInstance(offset.getX(), offset.getY());
        return xform.createTransformedShape(shape);
    }
}
