/*
 * Holds one text layout together with its color, the shape it is attached to, a clip flag and its
 * own ItemInfo, so a layout strategy can read its visible bounds and move it. Moving updates the
 * layout and caches the new position in the info. getInfo fills in the shape and text when it is
 * asked.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.layoutStrategy.Layoutable;
import com.qualara.vis.util.BoundaryOption;

import java.awt.Color;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * a wrapper class to coordinate text layouts, their info (if any), and the
 * color must be tracked during processing
 */

class LayoutRecord implements Layoutable {
    private final ItemInfo info;
    private final DrawableText layout;
    private final Color color;
    private final Shape attachedShape;
    private final boolean clipped;
    /**
     * A record starts as fixed until setFixed changes it.
     */
    private boolean fixedByUser = true;

    LayoutRecord(ItemInfo info, DrawableText layout, Color color,
            Shape shapeAttachedTo, boolean isClipped, Rectangle2D cellBounds) {
        attachedShape = shapeAttachedTo;
        clipped = isClipped;
        ItemInfo itemInfo = null;
        if (info != null) {
            // The entries go into a new map, so the cell bounds added here and the entries added
            // later stay out of the map the caller's getAll returned.
            Map map = new HashMap<Object, Object>(info.getAll());
            itemInfo = ItemInfo.makeItemInfo(info.getIdentifier(), map);
            itemInfo.put(ItemInfo.CELL_SHAPE_KEY, cellBounds);
        }
        this.info = itemInfo;
        this.layout = layout;
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public ItemInfo getInfo() {
        if (info != null) {
            // Adds the visible text boundary as the shape only when no shape is stored, and sets
            // the text on every call; a record without info returns null.
            if (info.get(ItemInfo.SHAPE_KEY) ==
                    null) { //just include _shape in case there was no shape specified
                info.put(ItemInfo.SHAPE_KEY, new Shape[] {layout.getBoundary(BoundaryOption.VISIBLE)});
            }
            info.putText(layout.getText());
        }
        return info;
    }

    public DrawableText getLayout() {
        return layout;
    }

    public Rectangle2D getRect() {
        return layout.getBoundary(BoundaryOption.VISIBLE).getBounds2D();
    }

    public void setLocation(double x, double y) {
        if (layout != null) {
            layout.setLocation((float) x, (float) y);
            if (info != null) {
                // The cast truncates toward zero, so 10.9 is cached as 10 and -0.5 as 0, while the
                // layout itself gets the float values.
                info.put(ItemInfo.POSITION_KEY,
                        new Point((int) x, (int) y)); //just cache in info
            }
        }
    }

    public boolean isFixed() {
        return fixedByUser;
    }

    public void setFixed(boolean state) {
        fixedByUser = state;
    }

    public Shape getAttachedShape() {
        return attachedShape;
    }

    public boolean isClippedToBounds() {
        return clipped;
    }
}
