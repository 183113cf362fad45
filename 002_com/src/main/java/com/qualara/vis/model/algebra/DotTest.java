/*
 * Checks that the dot of the mock VarSet a with a unity VarSet, on either side, gives degree 2,
 * using fixtures rebuilt in setUp.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.util.ExtendedTestCase;

public class DotTest extends ExtendedTestCase {
	private VarSet a;
	private UnityVarSet unity;

	protected void setUp() throws Exception {
		super.setUp();
		a = MockVarSets.makeA(Purpose.COORDINATE);
		unity = new UnityVarSet(Purpose.COORDINATE);
	}

	public void testUnity() throws Exception {
		VarSet varSet = a.dot(unity);
		assertEquals(2, varSet.degree());
		varSet = unity.dot(a);
		assertEquals(2, varSet.degree());
	}

}
