package com.qualara.charteditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

/**
 * The chart items selected in the editor. Listeners hear of each change.
 */
public interface ISelection {

    /**
     * The elements are ISelectedItem objects; callers cast each one.
     */
    public Enumeration elements();

    public int size();

    public int getSelectionAmount();

    /** Adds the item; with notify, the listeners hear of it. @return whether it was added */
    public boolean add(ISelectedItem item, boolean notify);

    /**
     * Adds the item; with notify, the listeners hear of it; with checkContained, an item equal to
     * one selected is not added again.
     */
    public boolean add(ISelectedItem item, boolean notify, boolean checkContained);

    /** Makes the item the only one selected; with notify, the listeners hear of it. */
    public void select(ISelectedItem item, boolean notify);

    /** @return whether the item was selected */
    public boolean remove(ISelectedItem item);

    /** Removes all items; with notify, the listeners hear of it. @return whether any was selected */
    public boolean clear(boolean notify);

    /**
     * Puts the item in the place of the one at the index; with notify, the listeners hear of it.
     *
     * @return whether the selection changed
     */
    public boolean replace(int index, ISelectedItem item, boolean notify);

    /** @return the index of the item (same name, part and type), or -1 */
    public int contains(ISelectedItem item);

    /** @return the index of the first item with the name and part, or -1 */
    public int containsItemName(String name, String itemPart);

    /**
     * Takes an index as contains and containsItemName return it; their -1 means not found and is
     * no index.
     */
    public ISelectedItem getItem(int index);

    /**
     * Listeners are told through Notify, and by add, select, clear and replace when those are
     * called with notify.
     */
    public void addActionListener(ActionListener l);

    public void removeActionListener(ActionListener l);

    /** Tells every listener of the event. */
    public void Notify(ActionEvent event);

    public Rectangle2D getSelectionBounds();

    public void setSelectionBounds(Rectangle2D bounds);

    public Point2D getOffset();

    public void setOffset(Point2D offset);
}
