/*
 * Holds a fixed-length tuple of category strings, any of which may be null, used as a key into the
 * element table with value-based equality and hashing. makeComparator turns per-position category
 * order lists into a comparator that sorts keys position by position, using each category's list
 * index. Values absent from a list sort after listed ones. clone copies the string array, so set
 * on the copy leaves the original unchanged.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.model.facets.CellKey;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * For elements of type keys in the table.
 */
class ElementTableKey implements Cloneable {
	// null elements are allowed in the key

	private final String[] key;

	private ElementTableKey(String[] key) {
		this.key = key;
	}

	ElementTableKey(CellKey cellKey) {
		this(cellKey.toArray());
	}

	ElementTableKey(int length) {
		this(new String[length]);
	}

	protected Object clone() {
		return new ElementTableKey(key.clone());
	}

	public boolean equals(Object o) {
		if(this == o) return true;
		if(!(o instanceof ElementTableKey)) return false;
		return Arrays.equals(key, ((ElementTableKey)o).key);
	}

	/**
	 * A null entry contributes 1 in place of a string hash, so keys equal under Arrays.equals
	 * always get equal hashes.
	 */
	public int hashCode() {
		int result = 0;
		for(int i = 0; i < key.length; i++)
			result = 29 * result + (key[i] != null ? key[i].hashCode() : 1);
		return result;
	}

	public String toString() {
		return Arrays.asList(key).toString();
	}

	public String get(int i) {
		return key[i];
	}

	private int length() {
		return key.length;
	}

	public void set(int index, String value) {
		key[index] = value;
	}

	/**
	 * Each list becomes a map from category string to its list index, e.g. ["b","a"] gives b to 0
	 * and a to 1; a repeated string keeps its later index.
	 */
	public static Comparator makeComparator(List[] splitCategoryOrder) {
		Map[] order = new Map[splitCategoryOrder.length];
		for(int i = 0; i < order.length; i++) {
			List list = splitCategoryOrder[i];
			order[i] = new HashMap(list.size());
			ListIterator iterator = list.listIterator();
			while(iterator.hasNext()) {
				String value = (String)iterator.next();
				order[i].put(value, new Integer(iterator.previousIndex()));
			}
		}
		return new ElementTableKeyComparator(order);
	}

	private static final class ElementTableKeyComparator implements Comparator {
		private final Map[] order;

		private ElementTableKeyComparator(Map[] order) {
			this.order = order;
		}

		public int compare(Object o1, Object o2) {
			if(o1 == o2) return 0;
			ElementTableKey key1 = (ElementTableKey)o1;
			ElementTableKey key2 = (ElementTableKey)o2;
			assert key1.length() == key2.length();
			assert key1.length() == order.length;
			for(int i = 0; i < order.length; i++) {
				Map map = order[i];
				Integer i1 = (Integer)(map.get(key1.key[i]));
				Integer i2 = (Integer)(map.get(key2.key[i]));
				// A value missing from its order map, including null, sorts after any listed
				// value; when both are missing the position counts as equal and comparison moves
				// to the next position.
				if(i1 == null || i2 == null) {
					if(i1 != null) return -1;
					if(i2 != null) return 1;
					continue;
				}
				int difference = i1.compareTo(i2);
				if(difference != 0)
					return difference;
			}
			return 0;
		}
	}
}
