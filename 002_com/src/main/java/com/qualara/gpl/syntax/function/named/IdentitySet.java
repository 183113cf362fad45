/*
 * Set that distinguishes elements by reference rather than equals, backed by the keys of an
 * IdentityHashMap whose values are a placeholder string; add and remove report whether membership
 * changed.
 */
package com.qualara.gpl.syntax.function.named;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

public final class IdentitySet<T> extends AbstractSet<T> {

    private final Map<T,String> map;

    public IdentitySet(Collection<? extends T> c) {
        map = new IdentityHashMap<T,String>(c.size());
        for (T t : c) {
            add(t);
        }
    }

    public IdentitySet(int initialCapacity) {
        map = new IdentityHashMap<T,String>(initialCapacity);
    }

    public int size() {
        return map.size();
    }

    public Iterator<T> iterator() {
        return map.keySet().iterator();
    }

    public boolean add(T t) {
        boolean returnValue = !map.containsKey(t);
        if (returnValue) {
            map.put(t, "1");
        }
        return returnValue;
    }

    public boolean remove(Object o) {
        // True only when the reference was present; removing an absent element changes nothing and
        // returns false.
        boolean returnValue = map.containsKey(o);
        map.remove(o);
        return returnValue;
    }

}
