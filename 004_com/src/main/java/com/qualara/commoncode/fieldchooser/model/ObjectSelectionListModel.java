package com.qualara.commoncode.fieldchooser.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model of the items chosen in a selection list, in the order they were added.
 */
public class ObjectSelectionListModel extends AbstractListModel {
    private final List<Object> selectedItems = new ArrayList<Object>();

    /**
     * @return a copy of the chosen items
     */
    public List getSelectedItems() {
        return new ArrayList<Object>(selectedItems);
    }

    /**
     * Adds the items not chosen yet.
     */
    public void addSelectedItems(List items) {
        int first = selectedItems.size();
        for (Object item : items) {
            // Checked after each add, so an item repeated in the argument is added once.
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }
        if (selectedItems.size() > first) {
            fireIntervalAdded(this, first, selectedItems.size() - 1);
        }
    }

    public void removeSelectedItems(List items) {
        int oldSize = selectedItems.size();
        if (selectedItems.removeAll(items)) {
            // Removed items may lie anywhere, so the whole old range is removed and the rest added
            // back. Removing b from a, b, c fires removed 0 to 2, then added 0 to 1.
            fireIntervalRemoved(this, 0, oldSize - 1);
            if (!selectedItems.isEmpty()) {
                fireIntervalAdded(this, 0, selectedItems.size() - 1);
            }
        }
    }

    public int getSize() {
        return selectedItems.size();
    }

    public Object getElementAt(int index) {
        return selectedItems.get(index);
    }
}
