/*
 * Draws the parts of a drag that hang off a dragged node, such as edges with fixed ends. An item
 * with the target's identifier is drawn only if its case numbers overlap `cases`, and is then
 * translated whole. An item carrying the attached target's id is drawn only when one of its two
 * attachment identifiers equals `targetNodeID`. For such items, a line moves the endpoint at the
 * matching attachment and a `LinkShape` gets a start or end offset. `matches` reads
 * `attachedTarget` for any item not of the main target, so `setAttachmentInfo` is expected before
 * such items are drawn.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.Specification;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * Drags elements that match cases or an attachment point, such as edges with fixed points.
 */
public class DragElementProcessor extends DragProcessor {
    private final int[] cases;
    private Specification attachedTarget;
    private String targetNodeID;


    public DragElementProcessor(Graphics2D g2d, Specification target, int[] cases, boolean skipMatches) {
        super(g2d, target, skipMatches);
        this.cases = cases;
    }


    /**
     * When matches are not skipped, this adds the attached target and all its ancestors to the
     * interest set, so `isInterested` also admits graphics under that node.
     */
    public void setAttachmentInfo(Specification attachedTarget, String targetNodeID) {
        this.attachedTarget = attachedTarget;
        this.targetNodeID = targetNodeID;
        if (interestedSet != null)
            interestedSet.addAll(makeAllParents(attachedTarget));
    }


    protected boolean matches() {
        if (info == null)
            return false;

        String id = info.getId();
        if (id == null)
            return false;

        // Items of the main target are checked against the cases and never reach the attachment
        // test.
        if (target.equals(info.getIdentifier()))
            return casesMatch();

        if (id.equals(attachedTarget.getId())) {
            // `ATTACH_KEY` is expected to hold exactly two identifiers, one per end; any other
            // length means the item is not attached.
            String[] identifiers = (String[])info.get(ItemInfo.ATTACH_KEY);

            // Only do if it's attached
            if (identifiers == null || identifiers.length != 2)
                return false;

            // Check against attachment(s)
            return targetNodeID != null &&
                    (targetNodeID.equals(identifiers[0]) ||
                            targetNodeID.equals(identifiers[1]));
        }

        return false;
    }


    public boolean handlesShadows() {
        return false;
    }


    // Apply to edges or element of that edge
    protected Shape modify(Shape shape) {
        if (matchedMain())
            return super.modify(shape);

        if (shape instanceof Line2D)
            return transformLine((Line2D)shape);

        if (shape instanceof LinkShape) {
            LinkShape ls = (LinkShape)shape;

            if (ls.isSelfLink())
                return super.modify(shape);
            else {
                // Shift the offset of the correct attachment (only if attached)
                if (matchesFirstAttachment())
                    ls.setStartOffset(offset);
                else
                    ls.setEndOffset(offset);
                // The same `LinkShape` is returned after its offset is changed in place.
                return ls;
            }
        }

        // Shapes of attached items that are neither lines nor links become an empty path, so they
        // draw nothing.
        return new GeneralPath();
    }


    private boolean casesMatch() {
        Object o = info.get(ItemInfo.CASES_KEY);

        // `CASES_KEY` is expected to hold an `int[]`; the first shared value ends the search, e.g.
        // item cases {2, 5} against cases {5} match.
        for (int i : (int[])o)
            for (int j : cases)
                if (j == i)
                    return true;

        return false;
    }


    private boolean matchedMain() {
        return target.equals(info.getIdentifier());
    }


    private boolean matchesFirstAttachment() {
        String[] identifiers = (String[])info.get(ItemInfo.ATTACH_KEY);
        // True when the dragged node is the first identifier; otherwise the second end is treated
        // as the attached one.
        return targetNodeID.equals(identifiers[0]);
    }


    /**
     * Only the attached end moves: with offset (10, 0), line (0,0)-(50,0) attached at its first
     * end becomes (10,0)-(50,0).
     */
    private Shape transformLine(Line2D line) {
        if (matchesFirstAttachment())
            return new Line2D.Double(line.getX1() + offset.getX(), line.getY1() + offset.getY(), line.getX2(), line.getY2());
        else
            return new Line2D.Double(line.getX1(), line.getY1(), line.getX2() + offset.getX(), line.getY2() + offset.getY());
    }
}
