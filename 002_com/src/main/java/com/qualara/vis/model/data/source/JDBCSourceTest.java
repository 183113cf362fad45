/*
 * Declares a JUnit 3 test case whose single test method has no body.
 */
package com.qualara.vis.model.data.source;

import junit.framework.TestCase;

public class JDBCSourceTest extends TestCase {

    public void testBasicGetData(){
    }

}
