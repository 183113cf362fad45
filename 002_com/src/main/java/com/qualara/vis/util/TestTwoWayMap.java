/*
 * Checks that TwoWayMap keeps its two directions apart: get looks up by key and inverseGet by
 * value, and each returns null for an entry from the other side.
 */
package com.qualara.vis.util;

import junit.framework.TestCase;

public class TestTwoWayMap
        extends TestCase
{
    public TestTwoWayMap(String string)
    {
        super(string);
    }

    public void test()
    {
        TwoWayMap map = new TwoWayMap();
        map.put("a", "1");
        assertEquals("1", map.get("a"));
        assertEquals(null, map.get("1"));
        assertEquals("a", map.inverseGet("1"));
        assertEquals(null, map.inverseGet("a"));
    }
}
