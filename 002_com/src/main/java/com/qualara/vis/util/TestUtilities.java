/*
 * Checks that comparing a nonexistent file with itself reports false, not true, even though both
 * arguments are the same File.
 */
package com.qualara.vis.util;

import java.io.File;

import junit.framework.TestCase;

public class TestUtilities
        extends TestCase
{
    public void testDoubleDoesNotExist()
    {
        File fNonExistentFile = new File("doesnotexist.jnk");
        
        assertEquals(false, 
            Utilities.compareFileContents(fNonExistentFile, fNonExistentFile));
    }
}
