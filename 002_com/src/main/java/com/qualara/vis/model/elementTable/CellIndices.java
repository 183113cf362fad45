/*
 * Collects row numbers under split keys, then freezes them into an int[][] whose outer order comes
 * from sorting the keys. Callers add rows with addToSplit, call build once, and only then read
 * through getSplitCount and getRows. The map holds the state before build and the array holds it
 * after.
 */
package com.qualara.vis.model.elementTable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CellIndices {

    /** Maps Splits to <code>List</code>s.  Gets converted to an int[][] on build. */
    private Map rowsForSplit = new HashMap();

    /** Contains the rows for each split once built. */
    private int[][] indices = null;

// CellIndices Methods and ctors
//----------------------------------------------------------------------------------------------------------------------

//----------------------------------------------------------------------------
    public void addToSplit(ElementTableKey splitKey, int row) {
        // Lookup uses the caller's key, so keys must match by equality. A clone is stored on first
        // insert, so the map does not keep the caller's own instance.
        List list = (List)rowsForSplit.get(splitKey);
        if (list == null) {
            list = new LinkedList();
            rowsForSplit.put(splitKey.clone(), list);
        }
        // Rows keep their insertion order, and duplicates are kept.
        list.add(new Integer(row));
    }

//----------------------------------------------------------------------------
    public int getSplitCount() {
        // Valid only after build, since indices is null until then.
        return indices.length;
    }

//----------------------------------------------------------------------------
    public int[] getRows(int split) {
        // split is a position in the sorted key order, not a key, and must lie in
        // 0..getSplitCount()-1.
        return indices[split];
    }

//----------------------------------------------------------------------------
//========== BUILD PHASE ====================================================
//----------------------------------------------------------------------------
    public void build(List[] splitCategoryOrder) {
        Set keySet = rowsForSplit.keySet();
        ElementTableKey[] keys = (ElementTableKey[])keySet.toArray(new ElementTableKey[keySet.size()]);
        // Example: rows 3 then 1 added under key A and row 2 under key B, with B sorting first,
        // give indices {{2},{3,1}}.
        Arrays.sort(keys, ElementTableKey.makeComparator(splitCategoryOrder));
        indices = new int[keys.length][];
        for (int i = 0; i < keys.length; i++) {
            ElementTableKey key = keys[i];
            List list = (List)rowsForSplit.get(key);
            indices[i] = new int[list.size()];
            int at = 0;
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                Integer integer = (Integer) iterator.next();
                indices[i][at++] = integer.intValue();
            }
        }
        // The null map marks the object as built for toString. Any addToSplit or second build
        // after this fails on the null map.
        rowsForSplit = null;
    }

//----------------------------------------------------------------------------
//========== DEBUG ====================================================
//----------------------------------------------------------------------------
    public String toString() {
        if (rowsForSplit == null) {
            return "CellIndices (built, " + indices.length + " splits)";
        } else {
            return "CellIndices (unbuilt, " + rowsForSplit.size() + " splits)";
        }
    }

}
