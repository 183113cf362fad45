/*
 * Keeps the view state of a tree as plain node ids: one active id, which is -1 until set, and two
 * sets holding the selected and the collapsed ids. Every setter and query on the two sets goes
 * through the shared helpers set and toArray, so selection and collapse behave alike.
 */
package com.qualara.modelviewer.treeviewer.core.internal;

import com.qualara.modelviewer.treeviewer.core.external.ITreeStateInfo;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * The active, selected and collapsed nodes of a tree view.
 */
public class TreeStateInfo implements ITreeStateInfo {

    private int mActiveNode = -1;
    /**
     * TreeSet keeps the Integer ids in ascending order, so the id arrays come back sorted;
     * selecting 7 and then 3 yields {3, 7}.
     */
    private final Set mSelected = new TreeSet();
    private final Set mCollapsed = new TreeSet();

    public void setActiveNode(int id) {
        mActiveNode = id;
    }

    public int getActiveNode() {
        return mActiveNode;
    }

    public void setNodeSelected(int id, boolean selected) {
        set(mSelected, id, selected);
    }

    public void setNodeListSelected(int[] ids, boolean selected) {
        // A null array is treated as empty instead of failing.
        for (int i = 0; ids != null && i < ids.length; i++) {
            set(mSelected, ids[i], selected);
        }
    }

    public boolean isNodeSelected(int id) {
        return mSelected.contains(new Integer(id));
    }

    public int[] getSelectedNodeIds() {
        return toArray(mSelected);
    }

    public void unselectAllNodes() {
        mSelected.clear();
    }

    public void setNodeCollapsed(int id, boolean collapsed) {
        set(mCollapsed, id, collapsed);
    }

    public void setNodeListCollapsed(int[] ids, boolean collapsed) {
        for (int i = 0; ids != null && i < ids.length; i++) {
            set(mCollapsed, ids[i], collapsed);
        }
    }

    public boolean isNodeCollapsed(int id) {
        return mCollapsed.contains(new Integer(id));
    }

    public int[] getCollapsedNodeIds() {
        return toArray(mCollapsed);
    }

    public void uncollapseAllNodes() {
        mCollapsed.clear();
    }

    /**
     * Adding an id that is already present, or removing one that is absent, changes nothing, so
     * repeated calls are harmless.
     */
    private static void set(Set set, int id, boolean on) {
        if (on) {
            set.add(new Integer(id));
        } else {
            set.remove(new Integer(id));
        }
    }

    private static int[] toArray(Set set) {
        int[] ids = new int[set.size()];
        int i = 0;
        for (Iterator it = set.iterator(); it.hasNext();) {
            ids[i++] = ((Integer) it.next()).intValue();
        }
        return ids;
    }
}
