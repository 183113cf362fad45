/*
 * Builds a coordinate UnityVarSet before each test and checks that it reports itself as unity.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.util.ExtendedTestCase;

public class UnityVarSetTest extends ExtendedTestCase {
    private UnityVarSet unity;

    protected void setUp() throws Exception {
        super.setUp();
        unity = new UnityVarSet(Purpose.COORDINATE);
    }

    public void testOperationsWithCategorical() {
        assertEquals(true, unity.isUnity());

    }
}
