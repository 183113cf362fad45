/*
 * Checks that StringUtilities.toArray splits a string on a separator character and, when the flag
 * is true, trims the spaces around each part.
 */
package com.qualara.vis.util;

import java.util.Arrays;

import junit.framework.TestCase;

public class TestStringUtilities
        extends TestCase
{
    public void test()
    {
        String[] result = com.qualara.vis.util.StringUtilities.toArray("a;b", ';', true);
        assertTrue(Arrays.equals(new String[] {
                    "a", "b"
                }, result));

        // With the flag false, the spaces around each part are kept as written.
        result = com.qualara.vis.util.StringUtilities.toArray(" a ; b ", ';', false);
        assertTrue(Arrays.equals(new String[] {
                    " a ", " b "
                }, result));

        result = com.qualara.vis.util.StringUtilities.toArray(" a ; b ", ';', true);
        assertTrue(Arrays.equals(new String[] {
                    "a", "b"
                }, result));
    }
}
