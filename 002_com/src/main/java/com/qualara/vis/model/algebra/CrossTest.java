/*
 * Checks that crossing the mock VarSet a with a unity VarSet, on either side, gives a VarSet of
 * degree 2. setUp rebuilds both fixtures before each test.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.util.ExtendedTestCase;

public class CrossTest extends ExtendedTestCase {
	private VarSet a;
	private UnityVarSet unity;

	protected void setUp() throws Exception {
		super.setUp();
		a = MockVarSets.makeA(Purpose.COORDINATE);
		unity = new UnityVarSet(Purpose.COORDINATE);
	}

	public void testUnity() throws Exception {
		VarSet varSet = a.cross(unity);
		assertEquals(2, varSet.degree());
		varSet = unity.cross(a);
		assertEquals(2, varSet.degree());
	}

}
