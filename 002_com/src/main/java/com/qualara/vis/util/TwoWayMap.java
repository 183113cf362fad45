package com.qualara.vis.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>Associates keys and values in both directions, allowing reverse lookup.</p>
 */
@Copyright
public class TwoWayMap implements Map {
    /**
     * forward facing map contains the original keys and their values
     */
    private final Map forward;
    /**
     * reverse facing (inverse) map contains the values as keys and their values (which are the original keys)
     */
    private final Map reverse;

    /**
     * Constructs an empty TwoWayMap
     */
    public TwoWayMap() {
        forward = new HashMap();
        reverse = new HashMap();
    }

    /**
     * Constructs an empty TwoWayMap with the provided initial capacity
     * @param initialCapacity the capacity
     */
    public TwoWayMap(int initialCapacity) {
        forward = new HashMap(initialCapacity);
        reverse = new HashMap(initialCapacity);
    }

    @Override
    public int size() {
        return forward.size();
    }

    @Override
    public boolean isEmpty() {
        return forward.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return forward.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return forward.containsValue(value);
    }

    @Override
    public Object get(Object key) {
        return forward.get(key);
    }

    @Override
    public Object put(Object key, Object value) {
        // The old reverse entry is removed first so the reverse map keeps no stale value.
        if (forward.containsKey(key)) {
            reverse.remove(forward.get(key), key);
        }
        // If another key already maps to this value, its reverse entry is overwritten, so
        // inverseGet returns the key put most recently.
        reverse.put(value, key);
        return forward.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        if (forward.containsKey(key)) {
            reverse.remove(forward.get(key), key);
        }
        return forward.remove(key);
    }

    @Override
    public void putAll(Map t) {
        for (Object key : t.keySet()) {
            put(key, t.get(key));
        }
    }

    @Override
    public void clear() {
        forward.clear();
        reverse.clear();
    }

    @Override
    public Set keySet() {
        return forward.keySet();
    }

    @Override
    public Collection values() {
        return forward.values();
    }

    @Override
    public Set entrySet() {
        return forward.entrySet();
    }

    /**
     * <p>Inverse get. Returns the key for the given value (which is in the default {@code get}
     * method the map's <i>value</i>).</p>
     * @param value the value (to get as a key)
     * @return the key
     */
    public Object inverseGet(Object value) {
        // Returns null when the value is unknown.
        return reverse.get(value);
    }
}
