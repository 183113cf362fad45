/*
 * Holds one editor's selected chart items in the order they were added, along with action
 * listeners, a bounds rectangle and a drag offset. By default, adding checks first for an equal
 * item with the same id, part, selection type, item info and cases. Add, select, clear and replace
 * can fire an event named after the call, but the remove methods never notify. The point, legend
 * and element-type queries look up each item's id in the editor's current specification, and they
 * answer as if nothing matched when there is none.
 */
package com.qualara.charteditor;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The selection of one chart editor. Enumerations walk a copy, so items may be removed while the
 * selection is enumerated.
 */
public class SelectionModel implements ISelection {

    private final EditorInfo mInfo;
    /**
     * Duplicates can only get in through add with checkContained false, or through replace.
     */
    private final Vector mItems = new Vector();
    private final Vector mListeners = new Vector();
    private Rectangle2D mSelectionBounds = null;
    private Point2D mOffset = null;

    public SelectionModel(final EditorInfo info) {
        mInfo = info;
    }

    public Enumeration elements() {
        // The enumeration walks a clone, so callers may add or remove items while walking it, but
        // that walk will not see those changes.
        return ((Vector) mItems.clone()).elements();
    }

    public int size() {
        return mItems.size();
    }

    public int getSelectionAmount() {
        return mItems.size();
    }

    public boolean add(final ISelectedItem item, final boolean notify) {
        return add(item, notify, true);
    }

    public boolean add(final ISelectedItem item, final boolean notify, final boolean checkContained) {
        boolean added = false;
        // A null item is never added. With notify set, listeners still get the add event even when
        // nothing was added.
        if (item != null && (!checkContained || contains(item) == -1)) {
            mItems.add(item);
            added = true;
        }
        if (notify) {
            Notify(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "add"));
        }
        return added;
    }

    public void select(final ISelectedItem item, final boolean notify) {
        // Clearing first means the equality check cannot reject the item, and the inner add does
        // not notify, so listeners get only the select event. A null item leaves the selection
        // empty, and the bounds and offset are kept.
        mItems.clear();
        add(item, false);
        if (notify) {
            Notify(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "select"));
        }
    }

    public boolean remove(final ISelectedItem item) {
        // Vector.remove matches by equals and drops only the first match; no listener is told.
        return mItems.remove(item);
    }

    /** Removes the items of the specification with the id. */
    public void remove(final String name) {
        // Walking from the end keeps the indexes still to be visited valid as items are removed;
        // for example, with items A, B, A, removing A takes index 2 and then 0. The id match here
        // is case sensitive, and name must not be null.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (name.equals(((ISelectedItem) mItems.get(i)).getName())) {
                mItems.remove(i);
            }
        }
    }

    /** Removes the items of the specification: those of the part, or all with no part. */
    public void remove(final Specification spec, final String itemPart) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final ISelectedItem it = (ISelectedItem) mItems.get(i);
            // A null part removes every item of the spec. Otherwise the part is matched ignoring
            // case, and an item with a null part never matches.
            if (spec.getId().equals(it.getName()) && (itemPart == null || itemPart.equalsIgnoreCase(it.getItemPart()))) {
                mItems.remove(i);
            }
        }
    }

    public boolean clear(final boolean notify) {
        final boolean had = !mItems.isEmpty();
        mItems.clear();
        // The bounds are dropped along with the items, but the offset is kept.
        mSelectionBounds = null;
        if (notify) {
            Notify(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "clear"));
        }
        return had;
    }

    public boolean replace(final int index, final ISelectedItem item, final boolean notify) {
        // Vector.set returns the old element, so changed means a different object now sits at the
        // index. An index outside 0..size-1 throws before any notify.
        final boolean changed = mItems.set(index, item) != item;
        if (notify) {
            Notify(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "replace"));
        }
        return changed;
    }

    /** Is a case of a point element selected? */
    public boolean hasDataPointSelected() {
        return countPoints(false) > 0;
    }

    /** Are all selected items whole point elements (none a single case)? */
    public boolean isAllPointSelected() {
        // An empty selection is not all points. For example, point items of types 1, 1 and 3 give
        // countPoints(true) 2 rather than 3, so this returns false, while hasDataPointSelected is
        // true.
        return !mItems.isEmpty() && countPoints(true) == mItems.size();
    }

    private int countPoints(final boolean whole) {
        final VisualizationSpecification spec = mInfo.getVisualizationSpecification();
        int n = 0;
        for (int i = 0; i < mItems.size(); i++) {
            final ISelectedItem it = (ISelectedItem) mItems.get(i);
            if (spec != null && spec.getSpecification(it.getName()) instanceof PointSpecification
                    && (whole ? it.getSelectionType() == 1 : it.getSelectionType() >= 3)) {
                n++;
            }
        }
        return n;
    }

    /** The legend entry of the selected legend swatch, or null. */
    public LegendTargetSpecification getSelectedLegendTarget() {
        final VisualizationSpecification spec = mInfo.getVisualizationSpecification();
        for (int i = 0; i < mItems.size() && spec != null; i++) {
            final ISelectedItem it = (ISelectedItem) mItems.get(i);
            // A VESelectedItem's legend target id is looked up before its own id. The first item
            // that resolves to a legend target wins.
            final String id = (it instanceof VESelectedItem) ? ((VESelectedItem) it).getLegendTargetId() : null;
            final Specification s = spec.getSpecification((id != null) ? id : it.getName());
            if (s instanceof LegendTargetSpecification) {
                return (LegendTargetSpecification) s;
            }
        }
        return null;
    }

    public int contains(final ISelectedItem item) {
        for (int i = 0; i < mItems.size(); i++) {
            final ISelectedItem it = (ISelectedItem) mItems.get(i);
            // Identity is checked first. The item must not be null when the selection is not
            // empty, because its getters are called.
            if (it == item) {
                return i;
            }
            // Id and part are matched ignoring case, the item infos through isSameInfo, and the
            // cases element by element, so two null case arrays are equal.
            if (same(it.getName(), item.getName()) && same(it.getItemPart(), item.getItemPart())
                    && it.getSelectionType() == item.getSelectionType()
                    && isSameInfo(it.getItemInfo(), item.getItemInfo())
                    && Arrays.equals(it.getCases(), item.getCases())) {
                return i;
            }
        }
        return -1;
    }

    public int containsItemName(final String name, final String itemPart) {
        for (int i = 0; i < mItems.size(); i++) {
            final ISelectedItem it = (ISelectedItem) mItems.get(i);
            // Nameless items are skipped and a null part matches any part.
            if (it.getName() != null && it.getName().equalsIgnoreCase(name)
                    && (itemPart == null || itemPart.equalsIgnoreCase(it.getItemPart()))) {
                return i;
            }
        }
        return -1;
    }

    public ISelectedItem getItem(final int index) {
        // An out-of-range index gives null instead of throwing.
        if (index < 0 || index >= mItems.size()) {
            return null;
        }
        return (ISelectedItem) mItems.get(index);
    }

    public void addActionListener(final ActionListener l) {
        // A listener that is already registered is not added again, so it hears each event once.
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeActionListener(final ActionListener l) {
        mListeners.remove(l);
    }

    public void Notify(final ActionEvent event) {
        // Listeners are called on a copy, so a listener may add or remove listeners during
        // notification without disturbing this loop.
        final Vector listeners = (Vector) mListeners.clone();
        for (int i = 0; i < listeners.size(); i++) {
            ((ActionListener) listeners.get(i)).actionPerformed(event);
        }
    }

    public Rectangle2D getSelectionBounds() {
        return mSelectionBounds;
    }

    public void setSelectionBounds(final Rectangle2D bounds) {
        mSelectionBounds = bounds;
    }

    public Point2D getOffset() {
        return mOffset;
    }

    public void setOffset(final Point2D offset) {
        mOffset = offset;
    }

    public EditorInfo getEditorInfo() {
        return mInfo;
    }

    /**
     * Is an element selected whose type cannot be changed (only point, line and interval
     * elements can)?
     */
    public boolean hasIllegalCDETElementSelected() {
        final VisualizationSpecification spec = mInfo.getVisualizationSpecification();
        if (spec == null) {
            return false;
        }
        for (int i = 0; i < mItems.size(); i++) {
            final Specification s = spec.getSpecification(((ISelectedItem) mItems.get(i)).getName());
            // Only element specs can make this true. An unknown id resolves to null, which is not
            // an ElementSpecification.
            if (s instanceof ElementSpecification && !(s instanceof PointSpecification)
                    && !(s instanceof LineSpecification) && !(s instanceof IntervalSpecification)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Do the two item informations stand for the same aesthetic group: the same item and the same
     * aesthetic values?
     */
    public static boolean isSameInfo(final ItemInfo a, final ItemInfo b) {
        if (a == null || b == null) {
            // Two null infos are the same, while one null and one non-null are different.
            return a == b;
        }
        if (!same(a.getId(), b.getId())) {
            return false;
        }
        // If neither info holds an aesthetics array, Arrays.equals treats the two as equal.
        return Arrays.equals((Object[]) a.get(ItemInfo.AESTHETICS_KEY), (Object[]) b.get(ItemInfo.AESTHETICS_KEY));
    }

    private static boolean same(final String a, final String b) {
        // Null equals only null; otherwise case is ignored, so "Bar1" and "bar1" are the same.
        return (a == null) ? b == null : a.equalsIgnoreCase(b);
    }
}
