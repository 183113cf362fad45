package com.qualara.charteditor.events;

import java.awt.Point;
import java.awt.event.ActionEvent;

/**
 * Moves the selected chart items by an offset, as the source of the ActionEvent the move agent
 * is handed.
 */
public class MoveItemEvent extends ActionEvent {

    private final Point mOffset;

    public MoveItemEvent(final Object source, final Point offset) {
        super(source, ActionEvent.ACTION_PERFORMED, "MoveItem");
        // The Point is kept as given, so changing it afterwards changes the offset this event
        // reports.
        mOffset = offset;
    }

    public Point getOffset() {
        return mOffset;
    }
}
