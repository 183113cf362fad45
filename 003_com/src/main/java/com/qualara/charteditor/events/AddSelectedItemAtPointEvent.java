package com.qualara.charteditor.events;

import com.qualara.charteditor.ProcessItemAtPoint;

import java.awt.Point;
import java.awt.event.ActionEvent;

/**
 * Adds the chart item at a point to the selection (a click with Ctrl down).
 */
public class AddSelectedItemAtPointEvent extends ActionEvent {

    public AddSelectedItemAtPointEvent(final Point point) {
        // The source is a ProcessItemAtPoint for the point, and agents find the item through it.
        super(new ProcessItemAtPoint(point), ActionEvent.ACTION_PERFORMED, "AddSelectedItemAtPoint");
    }

    public Point getPoint() {
        // The cast holds because the constructor always sets this source.
        return ((ProcessItemAtPoint) getSource()).getPoint();
    }
}
