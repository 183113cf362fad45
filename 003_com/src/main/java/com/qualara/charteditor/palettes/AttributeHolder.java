package com.qualara.charteditor.palettes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Collects the attributes of the selected items for a palette. An attribute whose values differ
 * between the items is held as null (mixed), so the palette shows it blank.
 */
public class AttributeHolder {

    private final HashMap mMap = new HashMap();
    private boolean mFirst = true;

    public void clear() {
        mMap.clear();
        mFirst = true;
    }

    /** Adds the attributes of one more item. */
    public void addAttributeMap(final Map map) {
        // The first item's attributes are taken as they are.
        if (mFirst) {
            mMap.putAll(map);
            mFirst = false;
            return;
        }
        for (final Iterator it = map.keySet().iterator(); it.hasNext();) {
            final Object key = it.next();
            final Object value = map.get(key);
            // A key the earlier items lacked takes this item's value.
            if (!mMap.containsKey(key)) {
                mMap.put(key, value);
            } else {
                final Object held = mMap.get(key);
                // Once null, a key stays null; a differing value turns it null.
                if (held != null && !held.equals(value)) {
                    mMap.put(key, null);
                }
            }
        }
    }

    /** The attributes of all items, null where they differ. */
    public HashMap getMap() {
        // The live map: later adds and clear change what the caller holds.
        return mMap;
    }
}
