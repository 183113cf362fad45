package com.qualara.charteditor;

import com.qualara.charteditor.factory.ItemPickHelper;

import java.awt.Point;

/**
 * Finds the chart item at a point of the chart image; the source of the point events.
 */
public class ProcessItemAtPoint {

    private final Point mPoint;

    public ProcessItemAtPoint(final Point point) {
        mPoint = point;
    }

    public Point getPoint() {
        return mPoint;
    }

    /**
     * @return the item at the point; an item with no name when nothing is there or there is no
     *         point
     */
    public ISelectedItem getItem(final EditorInfo info) {
        if (mPoint == null) {
            // With no point, an item built from nulls and 0 is returned instead of null, so
            // callers need no null check.
            return new VESelectedItem(null, null, null, 0);
        }
        return ItemPickHelper.getInstance().pick(mPoint, info, false);
    }
}
