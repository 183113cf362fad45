/*
 * Unit tests for RectangleGuideController.orderDataValues, which sorts a two-element DataValue
 * array in place. Numeric, date and seconds-style values end up ascending with no points given.
 * Plain strings are not ordered by value: their order follows the two points and the boolean flag.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.specification.DataValue;

import java.awt.Point;
import java.util.Date;

import junit.framework.TestCase;

public class RectangleGuideControllerTest extends TestCase
{
	/**
	 * Nothing to prepare; each test builds its own values.
	 */
	@Override
    protected void setUp () throws Exception {
    }

    /**
     * Doubles 2 and 4 come out as {2, 4} whichever order they go in, with both points null.
     */
    public void testOrderDataValuesDouble () {

        DataValue lower = new DataValue(2d);
        DataValue higher = new DataValue(4d);
        DataValue[] values = {lower, higher};

        RectangleGuideController.orderDataValues(values, true, null, null);
        assertEquals(lower, values[0]);
        assertEquals(higher, values[1]);

        values = new DataValue[] {higher, lower};
        RectangleGuideController.orderDataValues(values, true, null, null);
        assertEquals(lower, values[0]);
        assertEquals(higher, values[1]);
    }

    /**
     * The two dates are 100000000 ms and 200000000 ms after the epoch, so the earlier one must
     * land at index 0.
     */
    public void testOrderDataValuesDate () {
        long less = 100000000L;
        long more = 2 * less;
        DataValue lower = new DataValue(new Date(less));
        DataValue higher = new DataValue(new Date(more));
        DataValue[] values = {lower, higher};

        RectangleGuideController.orderDataValues(values, true, null, null);
        assertEquals(lower, values[0]);
        assertEquals(higher, values[1]);

        values = new DataValue[] {higher, lower};
        RectangleGuideController.orderDataValues(values, true, null, null);
        assertEquals(lower, values[0]);
        assertEquals(higher, values[1]);
    }

    /**
     * Strings "A" and "B" are kept in the input order when the flag is true and the first point is
     * the lower one (10,10 before 200,200), even if "B" comes first.
     */
    public void testOrderDataValuesString () {
        Point lowerXLowerY = new Point(10, 10);
        Point higherXHigherY = new Point(200, 200);

        DataValue lower = new DataValue("A");
        DataValue higher = new DataValue("B");
        DataValue[] values = {lower, higher};

        RectangleGuideController.orderDataValues(values, true, lowerXLowerY, higherXHigherY);
        assertEquals(lower, values[0]);
        assertEquals(higher, values[1]);

        values = new DataValue[] {higher, lower};
        RectangleGuideController.orderDataValues(values, true, lowerXLowerY, higherXHigherY);
        assertEquals(lower, values[1]);
        assertEquals(higher, values[0]);

        // With the points swapped the pair is reversed, so {A, B} becomes {B, A} and {B, A}
        // becomes {A, B}.
        values = new DataValue[] {lower, higher};
        RectangleGuideController.orderDataValues(values, true, higherXHigherY, lowerXLowerY);
        assertEquals(lower, values[1]);
        assertEquals(higher, values[0]);

        values = new DataValue[] {higher, lower};
        RectangleGuideController.orderDataValues(values, true, higherXHigherY, lowerXLowerY);
        assertEquals(lower, values[0]);
        assertEquals(higher, values[1]);

        // A false flag inverts the rule. The pair is reversed when the first point is the lower
        // one and kept when it is the higher one.
        values = new DataValue[] {lower, higher};
        RectangleGuideController.orderDataValues(values, false, lowerXLowerY, higherXHigherY);
        assertEquals(lower, values[1]);
        assertEquals(higher, values[0]);

        values = new DataValue[] {higher, lower};
        RectangleGuideController.orderDataValues(values, false, lowerXLowerY, higherXHigherY);
        assertEquals(lower, values[0]);
        assertEquals(higher, values[1]);

        values = new DataValue[] {lower, higher};
        RectangleGuideController.orderDataValues(values, false, higherXHigherY, lowerXLowerY);
        assertEquals(lower, values[0]);
        assertEquals(higher, values[1]);

        values = new DataValue[] {higher, lower};
        RectangleGuideController.orderDataValues(values, false, higherXHigherY, lowerXLowerY);
        assertEquals(lower, values[1]);
        assertEquals(higher, values[0]);
    }

    /**
     * "20s" and "60s" are ordered as seconds, ascending, like the numeric cases.
     */
    public void testOrderDataValuesSeconds () {
        DataValue lower = new DataValue("20s");
        DataValue higher = new DataValue("60s");
        DataValue[] values = {lower, higher};

        RectangleGuideController.orderDataValues(values, true, null, null);
        assertEquals(lower, values[0]);
        assertEquals(higher, values[1]);

        values = new DataValue[] {higher, lower};
        RectangleGuideController.orderDataValues(values, true, null, null);
        assertEquals(lower, values[0]);
        assertEquals(higher, values[1]);
    }

}
