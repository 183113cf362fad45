/*
 * Implements Map by pairing a HashMap, which holds the values, with an OrderedSet of keys that
 * records first-insertion order. Writes update both structures and reads of values go to the
 * HashMap. keySet and values follow the key order, while entrySet is the HashMap's own.
 */
package com.qualara.vis.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is an implementation of a map that preserves the order in which entries were added to the map.
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Analytics Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class OrderedMap<K, V> implements Map<K, V> {
  private final Map<K, V> map;
  private final OrderedSet<K> keyset;

  public OrderedMap() {
    this.map = new HashMap<K, V>();
    this.keyset = new OrderedSet<K>();
  }

  public int size() {
    return map.size();
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }

  public boolean containsKey(Object key) {
    return map.containsKey(key);
  }

  public boolean containsValue(Object value) {
    return map.containsValue(value);
  }

  public V get(Object key) {
    return map.get(key);
  }

  public V put(K key, V value) {
    V returnvalue = map.put(key, value);
    // Putting an existing key again replaces the value but keeps the key's original position.
    if (!keyset.contains(key)) {
      keyset.add(key);
    }
    return returnvalue;
  }

  public V remove(Object key) {
    V returnvalue = map.remove(key);
    // The key leaves the order only once the map no longer holds it.
    if (!map.containsKey(key)) {
      keyset.remove(key);
    }
    return returnvalue;
  }

  public void clear() {
    map.clear();
    keyset.clear();
  }

  public void putAll(Map<? extends K, ? extends V> m) {
    // Entries are added in the iteration order of m's key set.
    for (K key : m.keySet()) {
      put(key, m.get(key));
    }
  }

  public Set<K> keySet() {
    // The live ordered set is returned, not a copy.
    return keyset;
  }

  public List<V> values() {
    // A new list is built on every call in key insertion order, so changing it does not touch the
    // map.
    List<V> v = new ArrayList<V>(map.size());
    for (K k : keyset) {
      v.add(map.get(k));
    }
    return v;
  }

  public Set<Entry<K, V>> entrySet() {
    // Entries come straight from the HashMap, so they follow its order, not insertion order.
    return map.entrySet();
  }
}
