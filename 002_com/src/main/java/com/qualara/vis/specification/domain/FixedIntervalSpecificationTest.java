/*
 * Tests RangeSpecification on its own. The no-argument constructor leaves min and max null. The
 * two-argument constructor and the setters store DataValue bounds that compare equal to fresh
 * DataValue objects, and the exact flag reads null until it is set.
 */
package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.DataValue;

import junit.framework.TestCase;

public class FixedIntervalSpecificationTest extends TestCase {


    public void testEmptyConstructor() {
        RangeSpecification interval = new RangeSpecification();
        assertNull(interval.getMin());
        assertNull(interval.getMax());
    }

    public void testIntervalConstructor() {
        RangeSpecification interval = new RangeSpecification(new DataValue(0.0), new DataValue(100.0));
        assertEquals(new DataValue(0.0), interval.getMin());
        assertEquals(new DataValue(100.0), interval.getMax());
    }

    public void testSetters() {
        RangeSpecification interval = new RangeSpecification();
        interval.setMin(new DataValue(0.0));
        interval.setMax(new DataValue(100.0));
        assertEquals(new DataValue(0.0), interval.getMin());
        assertEquals(new DataValue(100.0), interval.getMax());
    }

    /**
     * getExact tells an unset flag, null, apart from an explicit TRUE, so callers must handle
     * three states.
     */
    public void testExact() {
    	RangeSpecification interval = new RangeSpecification();
    	assertEquals(null, interval.getExact());
    	interval.setExact(Boolean.TRUE);
    	assertEquals(Boolean.TRUE, interval.getExact());
    }
}
