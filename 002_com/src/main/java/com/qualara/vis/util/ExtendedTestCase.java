/*
 * Adds assertion overloads to JUnit's TestCase for arrays, TolerantlyComparable values, Java2D
 * geometry, character iterators and shapes. Failures go through fail or the inherited
 * assertEquals, with messages that print both values; array messages use ArrayToString. Shape
 * comparison walks two PathIterators in step, matching each segment's type and coordinates. The
 * checkMoveTo, checkLineTo and checkClose helpers each read and then advance one segment, so a
 * test calls them in the order the path should emit its segments.
 */
package com.qualara.vis.util;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.TestCase;

public abstract class ExtendedTestCase extends TestCase {
    /**
     * The result rests on expected.equals(actual, tolerance), so expected must not be null or a
     * NullPointerException is thrown instead of a failure.
     */
    protected static void assertEquals(TolerantlyComparable expected, TolerantlyComparable actual,
                                        double tolerance) {
        if (!expected.equals(actual, tolerance))
            fail("expected "+expected+" but was "+actual+".");
    }

    protected static void assertEquals(int[] expected, int[] actual) {
        if (!Arrays.equals(expected, actual))
            fail("expected "+ArrayToString.toString(expected)+" but was "+ArrayToString.toString(actual)+".");
    }

    protected static void assertEquals(String[] expected, String[] actual) {
        if (!Arrays.equals(expected, actual))
            fail("expected "+ArrayToString.toString(expected)+" but was "+ArrayToString.toString(actual)+".");
    }

    protected static void assertEquals(float[] expected, float[] actual) {
        if (!Arrays.equals(expected, actual))
            fail("expected "+ArrayToString.toString(expected)+" but was "+ArrayToString.toString(actual)+".");
    }

    protected static void assertEquals(double[] expected, double[] actual) {
        if (!Arrays.equals(expected, actual))
            fail("expected "+ArrayToString.toString(expected)+" but was "+ArrayToString.toString(actual)+".");
    }

    protected static void assertEquals(boolean[] expected, boolean[] actual) {
        if (!Arrays.equals(expected, actual))
            fail("expected "+ArrayToString.toString(expected)+" but was "+ArrayToString.toString(actual)+".");
    }

    /**
     * Row counts are compared first, so a length mismatch fails as a plain int comparison; each
     * row then goes through the tolerant double[] overload, which skips NaN entries.
     */
    protected static void assertEquals(double[][] expected, double[][] actual, double tol) {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], actual[i], tol);
        }
    }

    protected static void assertEquals(float[][] expected, float[][] actual, float tol) {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], actual[i], tol);
        }
    }

    /**
     * If either array is null, fail throws and ends the method, so the length check and loop only
     * run on two non-null arrays.
     */
    protected static void assertEquals(double[] expected, double[] actual, double tol) {
        if ((expected == null) || (actual == null))
            fail("expected "+ArrayToString.toString(expected)+" but was "+ArrayToString.toString(actual)+".");
        if (expected.length != actual.length)
            fail("expected "+ArrayToString.toString(expected)+" but was "+ArrayToString.toString(actual)+".");
        for (int i = 0; i < expected.length; i++) {
            // A NaN on either side skips that index, so {NaN, 1.0} matches {5.0, 1.0}.
            if ((Double.isNaN(expected[i])) || (Double.isNaN(actual[i])))
                continue;
            // The per-index failure is caught and replaced by a message that shows both whole
            // arrays.
            try {
                assertEquals("at index "+i, expected[i], actual[i], tol);
            } catch (Throwable t) {
                fail("expected "+ArrayToString.toString(expected)+" but was "+ArrayToString.toString(actual)+".");
            }
        }
    }

    /**
     * Exact matching uses tolerance 0.0 through the tolerant overload, so NaN entries are still
     * skipped here.
     */
    protected static void assertEquals(double[][] expected, double[][] actual) {
        assertEquals(expected, actual, 0.0);
    }

    protected static void assertEquals(Point2D expected, Point2D actual, double tol) {
        assertEquals(expected.getX(), actual.getX(), tol);
        assertEquals(expected.getY(), actual.getY(), tol);
    }

    /**
     * Unlike the double[] version, this one does not skip NaN elements, and each element check
     * carries the whole-array message.
     */
    protected static void assertEquals(float[] expected, float[] actual, float tol) {
        final String failMessage = "expected "+ArrayToString.toString(expected)+" but was "+ArrayToString.toString(actual);
        if ((expected == null) || (actual == null)) fail(failMessage);
        if (expected.length != actual.length) fail(failMessage);
        for (int i = 0; i < expected.length; i++)
            assertEquals(failMessage, expected[i], actual[i], tol);
    }

    protected static void assertEquals(Object[] expected, Object[] actual) {
        if (!Arrays.equals(expected, actual))
            fail("expected "+ArrayToString.toString(expected)+" but was "+ArrayToString.toString(actual)+".");
    }

    protected static void assertEquals(String expected, java.text.CharacterIterator actual) {
        assertEquals(expected, toString(actual));
    }

    protected static void assertEquals(String expected, com.qualara.vis.util.AString actual) {
        assertEquals(expected, toString(actual.getIterator()));
    }

    /**
     * The loop runs from first() until DONE, so it rewinds the iterator and leaves it past its
     * last character. A null iterator gives null, which lets assertEquals(null, null) pass.
     */
    protected static String toString(java.text.CharacterIterator ci) {
        if (ci == null) return null;
        StringBuilder b = new StringBuilder();
        for (char c = ci.first(); c != CharacterIterator.DONE; c = ci.next()) {
            b.append(c);
        }
        return b.toString();
    }


    protected static void assertEquals(Dimension2D expected, Dimension2D actual, double tol) {
        assertEquals("expected "+expected+" but was "+actual+".", expected.getWidth(), actual.getWidth(), tol);
        assertEquals("expected "+expected+" but was "+actual+".", expected.getHeight(), actual.getHeight(), tol);
    }

    /**
     * All four checks share one message; width and height are checked before x and y.
     */
    protected static void assertEquals(Rectangle2D expected, Rectangle2D actual, double tol) {
        final String message = "expected "+expected+" but was "+actual+".";
        assertEquals(message, expected.getWidth(), actual.getWidth(), tol);
        assertEquals(message, expected.getHeight(), actual.getHeight(), tol);
        assertEquals(message, expected.getX(), actual.getX(), tol);
        assertEquals(message, expected.getY(), actual.getY(), tol);
    }

    protected void assertEquals(Shape expectedShape, Shape shape) {
        assertEquals(expectedShape, shape, 0.0);
    }

    protected void assertEquals(Dimension2D a, Dimension2D b) {
        assertEquals(a, b, 0.0);
    }

    /**
     * A zero-angle rotation is the identity, so segment coordinates come back unchanged.
     */
    protected void assertEquals(Shape expectedShape, Shape shape, double tol) {
        final AffineTransform transform = AffineTransform.getRotateInstance(0);
        final PathIterator pathIterator1 = expectedShape.getPathIterator(transform);
        final PathIterator pathIterator2 = shape.getPathIterator(transform);
        // Both buffers are reused across segments and all six slots are compared. Slots that a
        // segment does not write keep values from earlier segments of the same path.
        final double[] coords1 = new double[6];
        final double[] coords2 = new double[6];
        int index = 0;
        while (!pathIterator1.isDone() && !pathIterator2.isDone()) {
            int type1 = pathIterator1.currentSegment(coords1);
            int type2 = pathIterator2.currentSegment(coords2);
            if (type1 != type2) fail("Drawing commands had different types.");
            assertEquals("Expected "+print(coords1)+" at index "+index+" but got "+print(coords2), coords1, coords2, tol);
            pathIterator1.next();
            pathIterator2.next();
            index++;
        }
        // The loop stops when either path ends, so this check catches one shape having extra
        // segments.
        assertTrue("Shapes had differing lengths.", (pathIterator1.isDone() && pathIterator2.isDone()));
    }

    /**
     * A private helper with the message as its first argument. It does not skip NaN values, so a
     * NaN coordinate on either side fails.
     */
    private void assertEquals(String s, double[] c1, double[] c2, double tol) {
        if (c1.length != c2.length) fail(s);
        for (int i = 0; i < c1.length; i++) assertEquals(s, c1[i], c2[i], tol);
    }

    /**
     * A ", " is appended after every element and the last one is replaced by "]", so {1.0, 2.0}
     * prints as "[1.0, 2.0]". The empty case returns early because lastIndexOf would give -1.
     */
    private String print(double[] a) {
        if (a.length <= 0) return "[]";
        final StringBuilder s = new StringBuilder();
        s.append("[");
        for (int i = 0; i < a.length; i++) {
            s.append(a[i]);
            s.append(", ");
        }
        int start = s.lastIndexOf(", ");
        s.replace(start, start+2, "]");
        return s.toString();
    }

    /**
     * Writes each element to standard output on its own tab-indented line, and null elements as
     * <null>.
     */
    protected void print(Collection collection) {
        final Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            if (o == null)
                System.out.println("\t<null>");
            else
                System.out.println("\t"+o.toString());
        }
    }


    /**
     * x is allowed a 0.2 error and y a 0.5 error. The iterator is advanced afterwards, so the next
     * check reads the next segment.
     */
    public void checkMoveTo(PathIterator pathIterator, float x, float y) {
        final float[] coords = new float[6];
        final int type = pathIterator.currentSegment(coords);
        assertEquals(PathIterator.SEG_MOVETO, type);
        assertEquals(x, coords[0], 0.2);
        assertEquals(y, coords[1], 0.5);
        pathIterator.next();
    }

    /**
     * Both coordinates are allowed a 0.5 error.
     */
    public void checkLineTo(PathIterator pathIterator, float x, float y) {
        final float[] coords = new float[6];
        final int type = pathIterator.currentSegment(coords);
        assertEquals(PathIterator.SEG_LINETO, type);
        assertEquals(x, coords[0], 0.5);
        assertEquals(y, coords[1], 0.5);
        pathIterator.next();
    }

    /**
     * Only the segment type is checked, since a close segment carries no coordinates.
     */
    public void checkClose(PathIterator pathIterator) {
        final float[] coords = new float[6];
        final int type = pathIterator.currentSegment(coords);
        assertEquals(PathIterator.SEG_CLOSE, type);
        pathIterator.next();
    }



}
