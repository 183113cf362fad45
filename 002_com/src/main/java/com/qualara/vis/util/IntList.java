package com.qualara.vis.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Circumvents some optimization problems in java.util.List and subclasses.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Inc. " +
		"2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP " +
		"Schedule Contract with Example Vendor Inc.\r\n\r\n")
public class IntList implements Comparable<IntList>, Iterable<Integer> {
	private int[] array;
	private int count;
	private static final int MIN_INITIAL_SIZE = 2;
	private static final int MAX_PRINT_LENGTH = 8;

	/**
	 * Constructor.
	 * @param a int[] contents.
	 */
	public IntList(int[] a) {
		// Short inputs are copied into a fresh four-slot array; longer ones are adopted without a
		// copy, so later changes to the caller's array show up in this list and the reverse.
		if (a.length < MIN_INITIAL_SIZE) {
			array = new int[4];
			count = 0;
			add(a);
		}
		else {
			array = a;
			count = a.length;
		}
	}

	/**
	 * Constructor.
	 */
	public IntList() {
		array = new int[4];
		count = 0;
	}

	/**
	 * Constructor.
	 * @param initialSize int the initial number of entries.
	 */
	public IntList(int initialSize) {
		array = new int[initialSize > MIN_INITIAL_SIZE ? initialSize : MIN_INITIAL_SIZE];
		count = 0;
	}

	/**
	 * Add an int to the list.
	 * @param i int the number to add.
	 */
	public void add(int i) {
		if (count == array.length) {
			// Grows by half plus one, so a two-slot array becomes 4, then 7, then 11; the plus one
			// still grows an array of length 1.
			int[] backup = new int[array.length * 3 / 2 + 1];
			System.arraycopy(array, 0, backup, 0, array.length);
			array = backup;
		}
		array[count++] = i;
	}

	/**
	 * Determine the equality of the specified list with this list. Two IntLists are considered equal if they are the
	 * same length, and each ith entry is equal.
	 * @param o Object the Object to compare against, usually an IntList.
	 * @return true if the input refers to the same object, or another IntList with equivalent contents, otherwise false.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof IntList))
			return false;
		final IntList ol = (IntList) o;
		// Only the first count entries are compared; slots beyond count may hold stale values from
		// removeLast or clear.
		if (this.count != ol.count)
			return false;
		for (int i = 0; i < count; i++)
			if (array[i] != ol.array[i])
				return false;
		return true;
	}

	/**
	 * Returns the hash code for this object.
	 */
	@Override
	public int hashCode() {
		// Seeded with the length, since equal IntLists must have the same length.
		int hash = count;
		// Uses the same entries as equals, so equal lists always share a hash code.
		for (int i = 0; i < count; i++)
			hash = hash * 29 + array[i];
		return hash;
	}

	/**
	 * Returns this IntList's storage, trimmed to its logical size.
	 */
	public int[] asArray() {
		// When the storage is already exactly full, the backing array itself is returned, so
		// writes to it change this list.
		if (count < array.length) {
			setStorageToCurrentSize();
		}
		return array;
	}

	/**
	 * Resets the storage to match the number of entries in the list.
	 */
	public void setStorageToCurrentSize() {
		final int[] moreRefined = new int[count];
		System.arraycopy(array, 0, moreRefined, 0, count);
		array = moreRefined;

	}

	/**
	 * Add an array of ints to the list.
	 * @param contents int[] the array of ints.
	 */
	public void add(int[] contents) {
		if (contents == null) {
			return;
		}
		// Inputs shorter than ten are added one by one; longer ones grow the storage at most once
		// and are copied in bulk.
		if (contents.length == 1) {
			add(contents[0]);
		}
		else if (contents.length < 10) {
			for (int entry : contents) {
				add(entry);
			}
		}
		else {
			if (count + contents.length > array.length) {
				int[] hold =
				      new int[Math.max(array.length * 3 / 2 + 1, count + contents.length)];
				System.arraycopy(array, 0, hold, 0, array.length);
				array = hold;
			}
			System.arraycopy(contents, 0, array, count, contents.length);
			count += contents.length;
		}
	}

	/**
	 * Returns the number of members in this list.
	 */
	public int size() {
		return count;
	}

	/**
	 * Returns the ith entry in this list.
	 * @param i int the index to look up.
	 * @return int the ith entry of the list.
	 */
	public int get(int i) {
		// Only the upper bound is checked here; a negative index still fails on the array access.
		if (i >= count) {
			throw new ArrayIndexOutOfBoundsException(i);
		}
		return array[i];
	}

	/**
	 * Returns a human readable representation of this list.
	 */
	@Override
	public String toString() {
		StringBuilder toreturn = new StringBuilder();
		toreturn.append('[');
		for (int i = 0; i < count && i < MAX_PRINT_LENGTH; i++) {
			if (i > 0) {
				toreturn.append(',');
			}
			toreturn.append(array[i]);
		}
		if (count > MAX_PRINT_LENGTH) {
			toreturn.append(", ...");
		}
		toreturn.append(']');
		return toreturn.toString();
	}

	/**
	 * Sets the ith element of this list to h.
	 * @param i int the index.
	 * @param h int the new value.
	 */
	public void set(int i, int h) {
		if (i >= 0 && i < count) {
			array[i] = h;
		}
		else {
			throw new ArrayIndexOutOfBoundsException(i);
		}
	}

	/**
	 * Returns a sublist of this list between the from inclusive and to exclusive (0 based) indexes specified.
	 * @param from the index to start from (inclusive, array-based index).
	 * @param to the index to finish at (exclusive).
	 */
	public IntList sublist(int from, int to) {
		// an optimized subList function
		final IntList toreturn = new IntList(to - from);
		for (int i = from; i < to; i++) {
			toreturn.add(array[i]);
		}
		return toreturn;
	}

	/**
	 * Remove the last element.
	 * @throws IllegalStateException no elements in the list.
	 */
	public void removeLast() {
		if (count == 0) {
			throw new IllegalStateException("No elements in list");
		}
		// The value stays in storage; only the logical size shrinks.
		count--;
	}

	/**
	 * Find the index of the specified entry.
	 * @param index int the value to look up.
	 * @return int the index into the array or -1 if not found.
	 */
	public int indexOf(int index) {
		for (int i = 0; i < count; i++) {
			if (array[i] == index) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Does this list contain the specified value.
	 * @param i int the value to look up.
	 * @return boolean true the value is in the list.
	 */
	public boolean contains(int i) {
		for (int x = 0; x < count; x++) {
			if (array[x] == i) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sort this list.
	 */
	public void sort() {
		if (count > 1)
			java.util.Arrays.sort(array, 0, count);
	}

	/**
	 * Remove all the elements defined in the specified collection.
	 * @param collection Collection<Integer> elements to remove.
	 */
	public void removeAll(Collection<Integer> collection) {
		if (collection.isEmpty())
			return;
		// The new array keeps the old capacity; each kept value is tested for membership in the
		// collection.
		int[] a = new int[array.length];
		int b = 0;
		for (int i = 0; i < count; i++)
			if (!collection.contains(array[i]))
				a[b++] = array[i];
		array = a;
		count = b;
		if (count > b * 3 / 2 + 1)
			asArray();
	}

	/**
	 * Make an IntList containing the logical array indexes up to the specified maximum number.
	 * @param count int the count (maximum index).
	 * @return IntList the IntList of sequential index values.
	 */
	public static IntList makeIndexing(int count) {
		// An array of 0,1,2,3,4,5...count-1.
		final int[] indexing = new int[count];
		for (int i = 0; i < count; i++)
			indexing[i] = i;
		return new IntList(indexing);
	}

	/**
	 * Clear the list.
	 */
	public void clear() {
		count = 0;
	}

	/**
	 * Reverses the elements of an IntList.
	 */
	public void reverse() {
		for (int i = 0; i < count / 2; i++)
			swap(i, count - i - 1);
	}

	/**
	 * Compares this object to another IntList. If one IntList is shorter, the former is before the latter.
	 * @param intList IntList the other object against which to compare.
	 * @return int the result of comparing the two IntLists. The left-most entry is compared first. In the case of
	 *         equivalent sub-lists at the head of two IntLists of unequal length the shorter is considered to be before
	 *         the longer.
	 */
	public int compareTo(IntList intList) {
		if (this == intList) {
			return 0;
		}
		for (int i = 0; i < count && i < intList.count; i++) {
			// Subtraction can overflow for values far apart, for example Integer.MIN_VALUE against
			// 1.
			final int comp = array[i] - intList.array[i];
			if (comp != 0) {
				return comp;
			}
		}
		// When one list is a prefix of the other, the shorter sorts first: [1,2] comes before
		// [1,2,0].
		return count - intList.count;
	}

	/**
	 * Returns the sum of this list.
	 * @return sum the sum of the list.
	 */
	public double sum() {
		// Summed as a double so large lists do not overflow int.
		double toreturn = 0;
		for (int i = 0; i < count; i++) {
			toreturn += array[i];
		}
		return toreturn;
	}

	/**
	 * Returns the mode, i.e. the most frequently occuring element of this IntList.
	 * @return mode, the most frequently occuring element.
	 */
	public int getMode() {
		final Map<Integer, Integer> map = new HashMap<Integer, Integer>();

		int max = 0;
		// An empty list returns -1, which cannot be told apart from a list whose mode is -1. On
		// ties the value that first reaches the top count wins: [3,5,5,3] gives 5.
		int maxElement = -1;

		for (int i = 0; i < count; i++) {
			final Integer toInt = array[i];

			Integer z = map.get(toInt);
			if (z == null) {
				z = 1;
			}
			else {
				z++;
			}
			map.put(toInt, z);

			if (z > max) {
				max = z;
				maxElement = toInt;
			}
		}

		return maxElement;
	}

	/**
	 * Returns a count of how many times <code>i</code> occurs in the list.
	 * @param i int the entry to count.
	 * @return int the number of times <code>i</code> occurs in the list.
	 */
	public int getCount(int i) {
		int toreturn = 0;
		for (int x = 0; x < count; x++) {
			if (array[x] == i)
				toreturn++;
		}
		return toreturn;
	}

	/**
	 * Sorts this list in place, according to <code>comparator</code>.
	 * @param comparator the ordering to apply.
	 */
	public void sort(Comparator<Integer> comparator) {

		// Currently inefficient.
		setStorageToCurrentSize();
		Integer[] array = new Integer[this.array.length];
		for (int i = 0; i < array.length; i++)
			array[i] = this.array[i];
		java.util.Arrays.sort(array, comparator);
		for (int i = 0; i < array.length; i++)
			this.array[i] = array[i];

	}

	public Iterator<Integer> iterator() {
		return new IntListIterator();
	}

	/**
	 * Randomly shuffle a list
	 */
	public void shuffle(Random rand) {
		for (int i = 0; i < count - 1; i++) {
			// Swaps position i with a random position from i to the end, giving a Fisher-Yates
			// shuffle.
			swap(i, i + rand.nextInt(count - i));
		}
	}

	public void swap(int i, int j) {
		int temp = array[i];
		array[i] = array[j];
		array[j] = temp;
	}

	public double mean() {
		if (size() == 0)
			return Double.NaN;
		return sum() / size();
	}

	public double stddev() {
		if (size() < 2)
			return Double.NaN;
		double s2 = 0;
		final double mean = mean();
		for (int i = 0; i < count; i++)
			s2 += ((array[i] - mean) * (array[i] - mean));
		// Divides by n-1, the sample standard deviation, which is why fewer than two values give
		// NaN.
		return Math.sqrt(s2 / (size() - 1));
	}

	private class IntListIterator implements Iterator<Integer> {

		private int location = 0;

		IntListIterator() {
			// Don't need to do anything here
		}

		public boolean hasNext() {
			return location < count;
		}

		/**
		 * The iterator reads the live array and count, so changes made while iterating show up in
		 * what it returns.
		 */
		public Integer next() {
			return array[location++];
		}

		public void remove() {
			throw new UnsupportedOperationException("Cannot remove while iterating");
		}

	}

}
