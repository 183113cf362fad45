/*
 * Checks IntList behaviour. Lists built by repeated add, from an array, with an initial capacity,
 * or from an array add mixed with single adds must be pairwise equal and have equal hash codes.
 * asArray and sublist must return the stored values in insertion order.
 */
package com.qualara.vis.util;

import java.util.Arrays;

import junit.framework.TestCase;

public class IntListTest extends TestCase {

    public void testCreation() {
        IntList i1 = new IntList();
        i1.add(5);
        i1.add(13);
        i1.add(23);

        IntList i2 = new IntList(new int[] {5,13,23});

        IntList i3 = new IntList(3);
        i3.add(5);
        i3.add(13);
        i3.add(23);

        // Mixes the array constructor, add(int[]) and add(int) to reach the same three values.
        IntList i4 = new IntList(new int[] {5});
        i4.add(new int[] {13});
        i4.add(23);

        assertEquals(i1, i2);
        assertEquals(i1, i3);
        assertEquals(i1, i4);
        assertEquals(i2, i3);
        assertEquals(i2, i4);
        assertEquals(i3, i4);

        assertEquals(i1.hashCode(), i2.hashCode());
        assertEquals(i2.hashCode(), i3.hashCode());
        assertEquals(i3.hashCode(), i4.hashCode());
    }

    public void testExtraction() {
        // Starts with capacity 2 and adds eight values, duplicates included, all of which asArray
        // must return in order.
        IntList i1 = new IntList(2);
        i1.add(5);
        i1.add(13);
        i1.add(13);
        i1.add(23);
        i1.add(23);
        i1.add(33);
        i1.add(83);
        i1.add(13);

        assertTrue(Arrays.equals(new int[] {5,13,13,23,23,33,83,13}, i1.asArray()));
    }

    public void testSubList() {
        IntList i1 = new IntList(2);
        i1.add(5);
        i1.add(13);
        i1.add(13);
        i1.add(23);
        i1.add(23);
        i1.add(33);
        i1.add(83);
        i1.add(13);

        // sublist(3,6) yields the values at indices 3, 4 and 5, which are 23, 23 and 33, so the
        // end index is exclusive.
        assertTrue(Arrays.equals(new int[] {23,23,33}, i1.sublist(3,6).asArray()));
    }

}
