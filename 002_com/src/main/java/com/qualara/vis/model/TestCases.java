/*
 * Tests Cases equality, the shared empty instance, and how getItemsMatching maps requested cases
 * back to item indices for exact and one-to-many mappings.
 */
package com.qualara.vis.model;

import com.qualara.vis.util.ExtendedTestCase;

public class TestCases extends ExtendedTestCase {
    public void testEquals() {
        // The assertions require that makeAllIdentical(2, ...) equals a one-to-many mapping with
        // two identical rows of the same cases, but not one with three rows.
        Cases a = Cases.makeAllIdentical(2, new int[]{0, 1, 2, 3});
        Cases b = Cases.makeAllIdentical(2, new int[]{0, 1, 2, 3});
        Cases c = Cases.makeOneToManyCases(new int[][]{{0, 1, 2, 3}, {0, 1, 2, 3}});
        Cases d = Cases.makeOneToManyCases(new int[][]{{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}});

        assertEquals(a, b);
        assertEquals(a, c);
        assertFalse(a.equals(d));
    }

    public void testNull() {
        assertEquals(0, SimpleCases.NULL_CASES.getItemCount());
        assertEquals(0, SimpleCases.NULL_CASES.getAllCases().length);
    }

    public void testReverseMappingOnBlendExact() {
        Cases c = Cases.makeCasesForExactMapping(new int[]{
                0, 0, 1, 1
        });
        assertEquals(new int[]{0, 1}, c.getItemsMatching(new int[]{0}));
        assertEquals(new int[]{2, 3}, c.getItemsMatching(new int[]{1}));
        assertEquals(new int[]{0, 1, 2, 3}, c.getItemsMatching(new int[]{0, 1}));
    }

    public void testReverseMappingOnBlendOneMany() {
        Cases c = Cases.makeOneToManyCases(new int[][]{
                {0, 1},
                {1, 2},
                {2, 3}
        });
        assertEquals(new int[]{0}, c.getItemsMatching(new int[]{0}));
        assertEquals(new int[]{0, 1}, c.getItemsMatching(new int[]{1}));
        assertEquals(new int[]{1, 2}, c.getItemsMatching(new int[]{2}));

        // Each item that holds any requested case is returned once, in ascending order: case 1
        // picks items 0 and 1, and case 3 picks item 2.
        assertEquals(new int[]{0, 1, 2}, c.getItemsMatching(new int[]{1, 3}));
        assertEquals(new int[]{0, 1, 2}, c.getItemsMatching(new int[]{1, 2}));
        assertEquals(new int[]{0, 1, 2}, c.getItemsMatching(new int[]{0, 2}));
        assertEquals(new int[]{0, 1, 2}, c.getItemsMatching(new int[]{0, 1, 2, 3}));
    }
}
