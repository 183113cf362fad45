package com.qualara.charteditor;

import com.qualara.charteditor.util.StyleResolver;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * One selected chart item: the id of its specification, its parent, the cases and part picked,
 * the item information the renderer gave for it, and its state while it is dragged.
 *
 * <p>Selection types: 1 the whole item, 2 a group of it, 3 one case, 4 one case of a group.
 */
public interface ISelectedItem {

    public String getName();

    public String getParentName();

    /**
     * One of 1 to 4 as listed for the interface.
     */
    public int getSelectionType();

    public void setSelectionType(int type);

    /**
     * The indices of the picked cases, for the types that pick cases (3 and 4).
     */
    public int[] getCases();

    public void setCases(int[] cases);

    /** The part of the item that was picked ("Labeling", "swatch", ...), or "" for the item. */
    public String getItemPart();

    /** The index of the picked sub part, or -1. */
    public int getItemSubPartIndex();

    public ItemInfo getItemInfo();

    public void setItemInfo(ItemInfo info);

    public Rectangle2D getBounds();

    public void setBounds(Rectangle2D bounds);

    public boolean isMoving();

    public void setMoving(boolean moving);

    /** How the item may be resized: 0 not at all, or the handle that is dragged. */
    public int getResizeable();

    /**
     * Takes a handle as getResizeable returns it; 0 makes the item not resizable.
     */
    public void setResizable(int handle);

    public boolean isResizable();

    public Point2D getOffset();

    public void setClickPoint(Point2D point);

    public void endDrag();

    /** Marks that the item is to be found through its parent when the chart is picked again. */
    public void setParentRequired();

    public boolean isParentRequired();

    public StyleResolver getStyleResolver(VisualizationSpecification spec);

    public ISelectedItem copyOf();
}
