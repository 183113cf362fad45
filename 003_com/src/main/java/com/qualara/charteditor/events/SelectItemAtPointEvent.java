package com.qualara.charteditor.events;

import com.qualara.charteditor.ProcessItemAtPoint;

import java.awt.Point;
import java.awt.event.ActionEvent;

/**
 * Selects the chart item at a point of the chart image; the event's source is the
 * ProcessItemAtPoint that finds the item.
 */
public class SelectItemAtPointEvent extends ActionEvent {

    private final boolean mPopupMenu;
    private final boolean mDblClick;
    private final boolean mShiftKeyDown;

    public SelectItemAtPointEvent(final Point point, final boolean popupMenu, final boolean dblClick,
            final boolean shiftKeyDown) {
        // The point is wrapped in a ProcessItemAtPoint that finds the item.
        this(new ProcessItemAtPoint(point), popupMenu, dblClick, shiftKeyDown);
    }

    /**
     * Lets a subclass supply its own ProcessItemAtPoint.
     */
    protected SelectItemAtPointEvent(final ProcessItemAtPoint source, final boolean popupMenu,
            final boolean dblClick, final boolean shiftKeyDown) {
        super(source, ActionEvent.ACTION_PERFORMED, "SelectItemAtPoint");
        mPopupMenu = popupMenu;
        mDblClick = dblClick;
        mShiftKeyDown = shiftKeyDown;
    }

    /** Was the click the one that opens a context menu? */
    public boolean doPopupMenu() {
        return mPopupMenu;
    }

    public boolean doDblClick() {
        return mDblClick;
    }

    /** Does the selection extend the one there is? */
    public boolean isShiftKeyDown() {
        return mShiftKeyDown;
    }

    public Point getPoint() {
        // The cast holds because both constructors take a ProcessItemAtPoint source.
        return ((ProcessItemAtPoint) getSource()).getPoint();
    }
}
