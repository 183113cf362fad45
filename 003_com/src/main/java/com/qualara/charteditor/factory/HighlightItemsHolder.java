/*
 * Rebuilds, on each update, the list of rendered items for every named element of the editor's
 * selection, keeping only those that carry shapes, so the selection highlight can be drawn from
 * them. It can also reset one selected item's bounds to the union of its drawn shapes. Both paths
 * go through drawnItems, which builds a match map from the selected item's own info and cases. It
 * then asks ItemPickHelper either for every item drawn for the id, or only for those matching the
 * map.
 */
package com.qualara.charteditor.factory;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.vis.ItemInfo;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds what the renderer drew for each selected item (its shapes), which the selection
 * highlight is drawn from.
 */
public class HighlightItemsHolder {

    /**
     * Raw list of ItemInfo that update clears and refills; getItems hands out this same list, so
     * callers see later refills.
     */
    private final ArrayList mItems = new ArrayList();

    /** Collects the drawn items of the selection of the editor. */
    public void update(final EditorInfo info) {
        // Cleared first so that a null selection leaves the list empty instead of keeping the
        // previous selection's items.
        mItems.clear();
        final ISelection sel = info.getSelection();
        if (sel == null) {
            return;
        }
        for (final Enumeration e = sel.elements(); e.hasMoreElements();) {
            final ISelectedItem item = (ISelectedItem) e.nextElement();
            // An item with no name is what ItemPickHelper.makeItem returns when nothing was
            // picked, so there is no id to look up.
            if (item.getName() == null) {
                continue;
            }
            final ItemInfo[] drawn = drawnItems(item, info);
            for (int i = 0; i < drawn.length; i++) {
                // Only items with shapes are kept, because the highlight is drawn from shapes.
                if (drawn[i].get(ItemInfo.SHAPE_KEY) != null) {
                    mItems.add(drawn[i]);
                }
            }
        }
    }

    /** The items of one selected item: all of its marks, or those of its cases or group. */
    private static ItemInfo[] drawnItems(final ISelectedItem item, final EditorInfo info) {
        final ItemInfo base = item.getItemInfo();
        final Map match = new HashMap();
        if (base != null) {
            // The part always narrows the match, aesthetics only for selection type 2, and
            // subparts and cases only for type 3 or above. Example: a lasso pick (type 3) with
            // part "p" and cases {4, 7} yields a map of part and cases, so only those cases' marks
            // come back.
            if (base.get(ItemInfo.PART_KEY) != null) {
                match.put(ItemInfo.PART_KEY, base.get(ItemInfo.PART_KEY));
            }
            if (item.getSelectionType() == 2 && base.get(ItemInfo.AESTHETICS_KEY) != null) {
                match.put(ItemInfo.AESTHETICS_KEY, base.get(ItemInfo.AESTHETICS_KEY));
            }
            if (item.getSelectionType() >= 3 && base.get(ItemInfo.SUBPARTS_KEY) != null) {
                match.put(ItemInfo.SUBPARTS_KEY, base.get(ItemInfo.SUBPARTS_KEY));
            }
        }
        if (item.getSelectionType() >= 3 && item.getCases() != null && item.getCases().length > 0) {
            match.put(ItemInfo.CASES_KEY, item.getCases());
        }
        // The map is empty when the item has no info and no cases, or none of the keys apply; then
        // every item drawn for the id is returned.
        if (match.isEmpty()) {
            return ItemPickHelper.getInstance().getItemInfosById(item.getName(), info);
        }
        return ItemPickHelper.getInstance().getInfo(item.getName(),
                ItemInfo.makeItemInfo(item.getName(), match), info);
    }

    /**
     * Returns the live list, not a copy.
     */
    public Collection getItems() {
        return mItems;
    }

    /** Sets the bounds of the selected item to those of its drawn shapes. */
    public void refreshSelectionBounds(final EditorInfo info, final ISelectedItem item) {
        // Bounds start null so the first shape seeds the union. Example: shapes at (0,0,10,10) and
        // (20,5,10,10) give (0,0,30,15).
        Rectangle2D bounds = null;
        final ItemInfo[] drawn = drawnItems(item, info);
        for (int i = 0; i < drawn.length; i++) {
            final Shape[] shapes = (Shape[]) drawn[i].get(ItemInfo.SHAPE_KEY);
            if (shapes == null) {
                continue;
            }
            for (int j = 0; j < shapes.length; j++) {
                if (shapes[j] != null) {
                    bounds = (bounds == null) ? shapes[j].getBounds2D() : bounds.createUnion(shapes[j].getBounds2D());
                }
            }
        }
        // With no drawn shapes, the item's existing bounds are left as they were.
        if (bounds != null) {
            item.setBounds(bounds);
        }
    }
}
