package com.qualara.charteditor.events;

import com.qualara.charteditor.ProcessItemAtPoint;

import java.awt.Point;
import java.awt.event.ActionEvent;

/**
 * Opens the context menu for the chart item at a point.
 */
public class ContextMenuAtPointEvent extends ActionEvent {

    public ContextMenuAtPointEvent(final Point point) {
        // The source is a ProcessItemAtPoint for the point, and agents find the item through it.
        super(new ProcessItemAtPoint(point), ActionEvent.ACTION_PERFORMED, "ContextMenuAtPoint");
    }

    public Point getPoint() {
        // The cast holds because the constructor always sets this source.
        return ((ProcessItemAtPoint) getSource()).getPoint();
    }
}
