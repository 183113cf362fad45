/*
 * Checks the arrays returned by CellTreeUnstructuredLayout.getWrapPossibilities for several first
 * arguments, with a second argument of 1 or 2. Arrays.equals compares them in order, so both
 * values and their largest-first order must match.
 */
package com.qualara.vis.model.layout;

import com.qualara.vis.util.ExtendedTestCase;

import java.util.Arrays;

public class TestCellTreeUnstructuredLayout extends ExtendedTestCase {

    /**
     * Every expected array here lists the distinct values of ceil(n / r), largest first, for the
     * first argument n. For example, for 12, 5 rows give 3 and 7 rows give 2.
     */
    public void testPossibleWrappingsWithSimpleCoordinates() {
        assertTrue(Arrays.equals(new int[] { 1 }, CellTreeUnstructuredLayout.getWrapPossibilities(1, 1)));
        assertTrue(Arrays.equals(new int[] { 2, 1 }, CellTreeUnstructuredLayout.getWrapPossibilities(2, 1)));
        assertTrue(Arrays.equals(new int[] { 3, 2, 1 }, CellTreeUnstructuredLayout.getWrapPossibilities(3, 1)));
        assertTrue(Arrays.equals(new int[] { 4, 2, 1 }, CellTreeUnstructuredLayout.getWrapPossibilities(4, 1)));
        assertTrue(Arrays.equals(new int[] { 5, 3, 2, 1 }, CellTreeUnstructuredLayout.getWrapPossibilities(5, 1)));
        assertTrue(Arrays.equals(new int[] { 6, 3, 2, 1 }, CellTreeUnstructuredLayout.getWrapPossibilities(6, 1)));
        assertTrue(Arrays.equals(new int[] { 7, 4, 3, 2, 1 }, CellTreeUnstructuredLayout.getWrapPossibilities(7, 1)));
        assertTrue(Arrays.equals(new int[] { 12, 6, 4, 3, 2, 1 }, CellTreeUnstructuredLayout
                .getWrapPossibilities(12, 1)));
    }

    /**
     * With a second argument of 2 the lists are shorter: 2 gives only {1}, and 6 gives {3, 1},
     * where a second argument of 1 gave {6, 3, 2, 1}.
     */
    public void testPossibleWrappingsWithAlternatingCoordinates1() {
        assertTrue(Arrays.equals(new int[] { 1 }, CellTreeUnstructuredLayout.getWrapPossibilities(1, 2)));
        assertTrue(Arrays.equals(new int[] { 1 }, CellTreeUnstructuredLayout.getWrapPossibilities(2, 2)));
        assertTrue(Arrays.equals(new int[] { 2, 1 }, CellTreeUnstructuredLayout.getWrapPossibilities(3, 2)));
        assertTrue(Arrays.equals(new int[] { 2, 1 }, CellTreeUnstructuredLayout.getWrapPossibilities(4, 2)));
        assertTrue(Arrays.equals(new int[] { 3, 1 }, CellTreeUnstructuredLayout.getWrapPossibilities(5, 2)));
        assertTrue(Arrays.equals(new int[] { 3, 1 }, CellTreeUnstructuredLayout.getWrapPossibilities(6, 2)));
        assertTrue(Arrays.equals(new int[] { 4, 2, 1 }, CellTreeUnstructuredLayout.getWrapPossibilities(7, 2)));
        assertTrue(Arrays.equals(new int[] { 6, 3, 2, 1 }, CellTreeUnstructuredLayout
                .getWrapPossibilities(12, 2)));
    }

}
