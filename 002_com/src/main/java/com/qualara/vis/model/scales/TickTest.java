/*
 * Checks the digit counts from getLeastDigits, the continuation-tick flag, and ordering by scaled
 * value, including NaN.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.util.AString;

import junit.framework.TestCase;

public class TickTest extends TestCase {
    public void testFindDigits() {
        // With a zero base only the spacing counts, so 1.0 gives 0 and 10.0 gives -1.
        assertEquals(0, Tick.getLeastDigits(1.0, 0.0), 0);
        assertEquals(-1, Tick.getLeastDigits(10.0, 0.0), 0);

        assertEquals(0, Tick.getLeastDigits(10.0, 1.0), 0);

        assertEquals(1, Tick.getLeastDigits(0.1, 0.0), 0);
        // The base 0.05 needs two digits against one for the spacing 0.1, so the larger count, 2,
        // wins.
        assertEquals(2, Tick.getLeastDigits(0.1, 0.05), 0);
        assertEquals(1, Tick.getLeastDigits(0.1, 0.1), 0);
    }

    public void testContinuationTick() {
        Tick tick = new Tick(10.0, 10.0f, new AString("tick tock"));
        assertFalse(tick.isContinuationTick());
        assertTrue(Tick.getContinuationTick(new AString("...")).isContinuationTick());
    }

    public void testCompare() {
        Tick tick1 = new Tick("A", 0.3f, new AString("A label"), 1.1);
        Tick tick2 = new Tick("B", 0.1f, new AString("B label"), 5.1);
        Tick tick3 = new Tick("C", 0.7f, new AString("C label"), 0.0);
        Tick tick4 = new Tick("D", 0.3f, new AString("D label"), 11.0);
        assertTrue(tick1.compareTo(tick2) > 0);
        assertTrue(tick1.compareTo(tick3) < 0);
        // The same scaled value 0.3 compares as equal even though the value, label and data value
        // all differ.
        assertTrue(tick1.compareTo(tick4) == 0);
        assertTrue(tick2.compareTo(tick3) < 0);
        assertTrue(tick2.compareTo(tick4) < 0);
        assertTrue(tick3.compareTo(tick4) > 0);

        // A NaN scaled position sorts after any finite one and equals itself, as Double.compare
        // defines.
        Tick tickInvalid = new Tick("D", Float.NaN, new AString("D label"), 11.0);
        assertTrue(tick1.compareTo(tickInvalid) < 0);
        assertTrue(tickInvalid.compareTo(tick1) > 0);
        assertTrue(tickInvalid.compareTo(tickInvalid) == 0);
    }
}
