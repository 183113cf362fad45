/*
 * Checks CombinationIterator's visiting order, the NaN padding of extra output slots, the fixed y
 * coordinate, and that ranges of NaN or infinite width produce nothing. The under-500-ms timing
 * checks would fail if the iterator stepped through the y range of 3.14 to 62800000 instead of
 * holding y at 3.14.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;

public class CombinationIteratorTest extends ExtendedTestCase {
    public void test() {
        long time = System.currentTimeMillis();
        Range[] ranges = new Range[3];
        ranges[0] = new Range(1, 3);
        ranges[1] = new Range(3.14, 62800000);
        ranges[2] = new Range(1, 2);

        // Four outputs, three coordinates, y at index 1. x runs 1..3 and z runs 1..2, with the
        // last coordinate changing fastest, which gives six combinations. In each one y stays at
        // 3.14 and the fourth slot is NaN.
        CombinationIterator iterator = new CombinationIterator(4, 3, 1, ranges);
        double[][] v1 = new double[][]{{1}, {3.14}, {1}, {Double.NaN}};
        assertEquals(v1, (double[][]) iterator.next());
        double[][] v2 = new double[][]{{1}, {3.14}, {2}, {Double.NaN}};
        assertEquals(v2, (double[][]) iterator.next());
        assertNotSame(v1, v2);
        assertEquals(new double[][]{{2}, {3.14}, {1}, {Double.NaN}}, (double[][]) iterator.next());
        assertEquals(new double[][]{{2}, {3.14}, {2}, {Double.NaN}}, (double[][]) iterator.next());
        assertEquals(new double[][]{{3}, {3.14}, {1}, {Double.NaN}}, (double[][]) iterator.next());
        assertEquals(new double[][]{{3}, {3.14}, {2}, {Double.NaN}}, (double[][]) iterator.next());
        assertFalse(iterator.hasNext());

        assertTrue(System.currentTimeMillis() - time < 500);
    }

    public void testSimple() {
        long time = System.currentTimeMillis();
        Range[] ranges = new Range[2];
        ranges[0] = new Range(1, 3);
        ranges[1] = new Range(3.14, 62800000);
        // Here y is the last coordinate, so increment skips straight to x and only x advances,
        // giving three results.
        CombinationIterator iterator = new CombinationIterator(3, 2, 1, ranges);

        assertEquals(new double[][]{{1}, {3.14}, {Double.NaN}}, (double[][]) iterator.next());
        assertEquals(new double[][]{{2}, {3.14}, {Double.NaN}}, (double[][]) iterator.next());
        assertEquals(new double[][]{{3}, {3.14}, {Double.NaN}}, (double[][]) iterator.next());
        assertFalse(iterator.hasNext());

        assertTrue(System.currentTimeMillis() - time < 500);
    }

    public void testInfiniteAndNaN() {
        Range[] ranges = new Range[2];
        ranges[0] = new Range(Double.NaN, Double.NaN);
        ranges[1] = new Range(3.14, 62800000);
        CombinationIterator iterator = new CombinationIterator(3, 2, 1, ranges);

        assertFalse(iterator.hasNext());

        ranges[0] = new Range(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        ranges[1] = new Range(3.14, 62800000);
        iterator = new CombinationIterator(3, 2, 1, ranges);
        assertFalse(iterator.hasNext());
    }

    /**
     * Checks the lengths first, then compares row by row, so each one-element column of the result
     * is matched against its expected column.
     */
    public static void assertEquals(double[][] expected, double[][] actual) {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], actual[i]);
        }
    }

}
