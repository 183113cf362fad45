/*
 * Graphics wrapper that does one of two things. In the default mode it draws only the target item,
 * found by the id in the current item info, shifted by an offset. In the other mode it draws
 * everything except that target. draw, fill and drawString all make the same choice: with
 * skipTarget off, matching items are translated and drawn; with it on, only non-matching items are
 * drawn, unmoved. needsInfo returns true so that item info is available for matches to test.
 */
package com.qualara.vis.processors;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class DragProcessor extends Graphics2DProcessor {

    protected final String targetID;

    /**
     * The offset starts at (0, 0), so the target is drawn in place until setOffset is called.
     * setOffset stores the given object itself, so later changes to that object also change the
     * offset.
     */
    protected Point2D offset;

    private boolean skipTarget = false;

    public DragProcessor(Graphics2D g, String targetID) {
        super(g);
        this.targetID = targetID;
        offset = new Point2D.Double();
    }

    public Point2D getOffset() {
        return offset;
    }

    public void setOffset(Point2D offset) {
        this.offset = offset;
    }

    public void setDrawAllExceptTarget(boolean skipTarget) {
        this.skipTarget = skipTarget;
    }

    @Override
    public void draw(Shape s) {
        if (skipTarget) {
            if (!matches()) {
                super.draw(s);
            }
        } else {
            if (matches()) {
                super.draw(modify(s));
            }
        }
    }

    @Override
    public void fill(Shape s) {
        if (skipTarget) {
            if (!matches()) {
                super.fill(s);
            }
        } else {
            if (matches()) {
                super.fill(modify(s));
            }
        }
    }

    @Override
    public boolean needsInfo() {
        return true;
    }

    @Override
    public void drawString(String text, float x, float y) {
        if (skipTarget) {
            if (!matches()) {
                super.drawString(text, x, y);
            }
        } else {
            if (matches()) {
                // Text is moved by adding the offset to its origin. For example, x 10 with an
                // offset x of 4 gives 14.
                x += offset.getX();
                y += offset.getY();
                super.drawString(text, x, y);
            }
        }
    }

    protected boolean matches() {
        if (info == null) {
            return false;
        }
        String id = info.getId();
        return targetID.equals(id);
    }

    protected Shape modify(Shape s) {
        // Subclasses call this for the plain whole-shape translation.
        return AffineTransform.getTranslateInstance(offset.getX(), offset.getY()).createTransformedShape(s);
    }
}
