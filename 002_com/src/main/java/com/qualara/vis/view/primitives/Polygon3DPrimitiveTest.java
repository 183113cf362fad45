/*
 * Holds a single empty test, which passes without any checks.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.util.ExtendedTestCase;

public class Polygon3DPrimitiveTest extends ExtendedTestCase {

  public void test() throws Exception {
  }
}
