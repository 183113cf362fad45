/*
 * Holds one picked item of a visualization-engine chart: what was picked (its name, parent, cases
 * and sub part index, with item information and bounds) and the state of a drag on it (moving
 * flag, resize handle, click point, offset and last drag rectangle). Where its own fields are
 * unset, getCases and getItemSubPartIndex read from the item information, and getOffset is worked
 * out from the click point and bounds. During a drag, setClickPoint fixes the offset source and
 * endDrag records where the item ended up, then clears the drag state. copyOf gives an independent
 * selection for later editing.
 */
package com.qualara.charteditor;

import com.qualara.charteditor.util.StyleResolver;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A selected item of a chart drawn by the visualization engine.
 */
public class VESelectedItem implements ISelectedItem {

    private String mName;
    private String mParentName;
    private int[] mCases;
    private int mSubPartIndex;
    private ItemInfo mItemInfo;
    private Rectangle2D mBounds;
    private Point2D mOffset;
    /**
     * Starts at 1; copyOf carries it over.
     */
    private int mSelectionType = 1;
    private boolean mMoving = false;
    /**
     * Resize handle; 0 means none, which is what isResizable tests.
     */
    private int mResizeable = 0;
    private Point2D mClickPoint = null;
    private boolean mParentRequired = false;
    private String mLegendTargetId = null;
    /**
     * Set only by endDrag; until then getLastDragRect falls back to the current drag rectangle.
     */
    private Rectangle mLastDragRect = null;

    /**
     * @param name          id of the item's specification
     * @param parentName    id of its parent (or a kind of parent such as "all"), or null
     * @param cases         the cases picked, or null
     * @param subPartIndex  the index of the picked sub part
     */
    public VESelectedItem(final String name, final String parentName, final int[] cases, final int subPartIndex) {
        // With no item information, getItemInfo later builds one from the name.
        this(name, parentName, cases, subPartIndex, null, null, null);
    }

    public VESelectedItem(final String name, final String parentName, final int[] cases, final int subPartIndex,
            final ItemInfo info, final Rectangle2D bounds) {
        this(name, parentName, cases, subPartIndex, info, bounds, null);
    }

    public VESelectedItem(final String name, final String parentName, final int[] cases, final int subPartIndex,
            final ItemInfo info, final Rectangle2D bounds, final Point2D offset) {
        // Arrays and geometry are kept by reference, so a caller that changes them afterwards
        // changes this selection too.
        mName = name;
        mParentName = parentName;
        mCases = cases;
        mSubPartIndex = subPartIndex;
        mItemInfo = info;
        mBounds = bounds;
        mOffset = offset;
    }

    public String getName() {
        return mName;
    }

    public String getParentName() {
        return mParentName;
    }

    public int getSelectionType() {
        return mSelectionType;
    }

    public void setSelectionType(final int type) {
        mSelectionType = type;
    }

    /** The cases set on the item, else those of its item information. */
    public int[] getCases() {
        // Example: with no cases set and item information holding {3, 5}, the result is {3, 5}. An
        // array set here, even an empty one, wins over the information.
        if (mCases == null && mItemInfo != null) {
            return (int[]) mItemInfo.get(ItemInfo.CASES_KEY);
        }
        return mCases;
    }

    public void setCases(final int[] cases) {
        mCases = cases;
    }

    public String getItemPart() {
        if (mItemInfo != null) {
            final Object part = mItemInfo.get(ItemInfo.PART_KEY);
            if (part != null) {
                return part.toString();
            }
        }
        return "";
    }

    public int getItemSubPartIndex() {
        if (mItemInfo != null) {
            // The first sub part in the item information overrides the constructor's index; a
            // missing or empty array falls back to that index.
            final int[] sub = (int[]) mItemInfo.get(ItemInfo.SUBPARTS_KEY);
            if (sub != null && sub.length > 0) {
                return sub[0];
            }
        }
        return mSubPartIndex;
    }

    public ItemInfo getItemInfo() {
        // Built once from the name and cached, so later getCases and getItemPart calls read the
        // same information; with a null name it stays null.
        if (mItemInfo == null && mName != null) {
            mItemInfo = ItemInfo.makeItemInfo(mName);
        }
        return mItemInfo;
    }

    public void setItemInfo(final ItemInfo info) {
        mItemInfo = info;
    }

    public Rectangle2D getBounds() {
        return mBounds;
    }

    public void setBounds(final Rectangle2D bounds) {
        mBounds = bounds;
    }

    public boolean isMoving() {
        return mMoving;
    }

    public void setMoving(final boolean moving) {
        mMoving = moving;
    }

    public int getResizeable() {
        return mResizeable;
    }

    public void setResizable(final int handle) {
        mResizeable = handle;
    }

    public boolean isResizable() {
        return mResizeable != 0;
    }

    /** The offset of the click point from the item's corner. */
    public Point2D getOffset() {
        // Example: a click at (120, 45) on bounds with corner (100, 40) gives (20, 5). Without a
        // click point or bounds it is (0, 0). An offset from the constructor is returned as is
        // until setClickPoint clears it.
        if (mOffset == null) {
            if (mClickPoint != null && mBounds != null) {
                return new Point2D.Double(mClickPoint.getX() - mBounds.getX(), mClickPoint.getY() - mBounds.getY());
            }
            return new Point2D.Double(0, 0);
        }
        return mOffset;
    }

    public void setClickPoint(final Point2D point) {
        mClickPoint = point;
        // Clearing the stored offset makes getOffset derive it from this new click point.
        mOffset = null;
    }

    /** The id of the legend entry whose swatch was picked, or null. */
    public String getLegendTargetId() {
        return mLegendTargetId;
    }

    public void setLegendTargetId(final String id) {
        mLegendTargetId = id;
    }

    /** Where the item is dragged to: its bounds, in whole pixels. */
    public Rectangle getDragRect() {
        // Rectangle2D.getBounds gives the smallest whole-pixel rectangle around it; for example
        // (10.5, 4.2, 20, 10) becomes (10, 4, 21, 11).
        return (mBounds != null) ? mBounds.getBounds() : null;
    }

    /** The rectangle the item was last dragged to. */
    public Rectangle getLastDragRect() {
        return (mLastDragRect != null) ? mLastDragRect : getDragRect();
    }

    public void endDrag() {
        // Snapshots the bounds now, so a later setBounds does not change what getLastDragRect
        // reports.
        mLastDragRect = getDragRect();
        mMoving = false;
        mResizeable = 0;
        mClickPoint = null;
        // With the click point and offset both cleared, getOffset gives (0, 0) until the next
        // click.
        mOffset = null;
    }

    public void setParentRequired() {
        mParentRequired = true;
    }

    public boolean isParentRequired() {
        return mParentRequired;
    }

    public StyleResolver getStyleResolver(final VisualizationSpecification spec) {
        return new StyleResolver(spec, this);
    }

    public ISelectedItem copyOf() {
        // Arrays and geometry are cloned so the copy can be edited without touching this
        // selection. The cases field is copied as stored, so a copy with no cases of its own still
        // falls back to its cloned item information.
        final VESelectedItem copy = new VESelectedItem(mName, mParentName,
                (mCases != null) ? mCases.clone() : null, mSubPartIndex,
                (mItemInfo != null) ? (ItemInfo) mItemInfo.clone() : null,
                (mBounds != null) ? (Rectangle2D) mBounds.clone() : null,
                (mOffset != null) ? (Point2D) mOffset.clone() : null);
        // The drag state (moving, resize handle, click point, last drag rectangle) is not carried
        // over, so the copy starts outside any drag.
        copy.mSelectionType = mSelectionType;
        copy.mParentRequired = mParentRequired;
        copy.mLegendTargetId = mLegendTargetId;
        return copy;
    }

    public String toString() {
        return "VESelectedItem[" + mName + ", " + mParentName + ", type " + mSelectionType + "]";
    }
}
