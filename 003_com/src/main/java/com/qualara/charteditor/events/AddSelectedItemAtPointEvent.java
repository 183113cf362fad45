package com.qualara.charteditor.events;

import com.qualara.charteditor.ProcessItemAtPoint;

import java.awt.Point;

/**
 * Adds the chart item at a point to the selection (a click with Ctrl down); the SelectAgent
 * picks it as for a plain click.
 */
public class AddSelectedItemAtPointEvent extends SelectItemAtPointEvent {

    public AddSelectedItemAtPointEvent(final Point point) {
        super(new ProcessItemAtPoint(point), false, false, false);
    }
}
