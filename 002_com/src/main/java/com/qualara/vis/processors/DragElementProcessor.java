/*
 * Draws a dragged element shifted by the drag offset, together with the items attached to it. An
 * item matches in one of two ways. It can carry the target id and share at least one case number
 * with the given cases. Or it can carry the attached-target id and have one of its two attachment
 * ends equal to the target node. Main-target items are translated whole. For attached lines and
 * link shapes, only the end at the target node moves, and other attached shapes are replaced by an
 * empty path. Call setAttachmentInfo and setLabelsOnly before drawing, because matches reads the
 * fields they set.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

public class DragElementProcessor extends DragProcessor {

    private final int[] cases;

    private String attachedTargetID;

    private String targetNodeID;

    private boolean labelsOnly;

    public DragElementProcessor(Graphics2D g, String targetID, int cases[]) {
        super(g, targetID);
        this.cases = cases;
    }

    public void setAttachmentInfo(String attachtargetID, String targetNodeID) {
        this.attachedTargetID = attachtargetID;
        this.targetNodeID = targetNodeID;
    }

    /**
     * With labels only, just the labels of the matched cases move and their shapes stay in place.
     */
    public void setLabelsOnly(boolean labelsOnly) {
        this.labelsOnly = labelsOnly;
    }

    @Override
    protected boolean matches() {
        if (info == null) {
            return false;
        }
        String id = info.getId();
        if (id == null) {
            return false;
        }
        // When labelsOnly is set, any item whose part is not "Labeling" is rejected before the id
        // checks.
        if (labelsOnly && !"Labeling".equals(info.get(ItemInfo.PART_KEY))) {
            return false;
        }
        if (targetID.equals(id)) {
            return casesMatch();
        } else if (id.equals(attachedTargetID)) {
            String attach[] = (String[]) info.get(ItemInfo.ATTACH_KEY);
            if (attach == null || attach.length != 2) {
                return false;
            } else {
                // A null targetNodeID matches nothing here, so modify, which runs only after a
                // match, can call targetNodeID.equals without a null check.
                return targetNodeID != null && (targetNodeID.equals(attach[0]) || targetNodeID.equals(attach[1]));
            }

        } else {
            return false;
        }
    }

    @Override
    protected Shape modify(Shape s) {
        if (matchedMain()) {
            return super.modify(s);
        } else if (s instanceof Line2D) {
            return transformLine((Line2D) s);
        } else if (s instanceof LinkShape) {
            LinkShape linkShape = (LinkShape) s;
            // A self link is translated whole, the same way as the main target.
            if (linkShape.isSelfLink()) {
                return super.modify(s);
            }

            // When attach[0] is the target node, the start offset moves; otherwise the end offset
            // moves. The link shape is changed in place and returned.
            if (matchesFirstAttachment()) {
                linkShape.setStartOffset(offset);
            } else {
                linkShape.setEndOffset(offset);
            }
            return linkShape;
        } else {
            // Any other attached shape is replaced by an empty path, so nothing is drawn for it.
            return new GeneralPath();
        }
    }

    private boolean casesMatch() {
        // An item with an empty cases array never matches. An item with no cases entry at all
        // throws here.
        int c[] = (int[]) info.get(ItemInfo.CASES_KEY);
        for (int i = 0; i < c.length; i++) {
            for (int j = 0; j < cases.length; j++) {
                if (cases[j] == c[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchedMain() {
        return targetID.equals(info.getId());
    }

    private boolean matchesFirstAttachment() {
        String attach[] = (String[]) info.get(ItemInfo.ATTACH_KEY);
        return targetNodeID.equals(attach[0]);
    }

    private Shape transformLine(Line2D line) {
        // Only the endpoint at the dragged node moves. For example, with offset (5, -3) and
        // attach[0] equal to the target node, the line (0,0)-(10,10) becomes (5,-3)-(10,10).
        if (matchesFirstAttachment()) {
            return new Line2D.Double(line.getX1() + offset.getX(), line.getY1() + offset.getY(), line.getX2(), line.getY2());
        } else {
            return new Line2D.Double(line.getX1(), line.getY1(), line.getX2() + offset.getX(), line.getY2() + offset.getY());
        }
    }
}
