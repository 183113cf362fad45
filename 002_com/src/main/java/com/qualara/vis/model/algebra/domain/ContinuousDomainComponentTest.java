/*
 * Checks that a continuous component reports its range and kind, refuses category and split
 * requests, and matches contents only with continuous components of an equal range. The fixtures
 * build two equal 0 to 100 components, an empty categorical one and a 1000 to 10000 one.
 */
package com.qualara.vis.model.algebra.domain;

import com.qualara.vis.util.Range;

import java.util.Collections;

import junit.framework.TestCase;

public final class ContinuousDomainComponentTest extends TestCase {
  private ContinuousDomainComponent a;
  private ContinuousDomainComponent otherA;
  private CategoricalDomainComponent b;
  private ContinuousDomainComponent c;

  public void setUp() throws Exception {
    super.setUp();

    a = new ContinuousDomainComponent(new Range(0, 100));
    otherA = new ContinuousDomainComponent(new Range(0, 100));
    // An empty categorical component, used only for its kind in the content comparison.
    b = new CategoricalDomainComponent(Collections.EMPTY_LIST);
    c = new ContinuousDomainComponent(new Range(1000, 10000));
  }


  public void testNormalBounds() {
    // the range returns : [0,100]
    Range range = a.getRange();
    assertEquals(0, range.getMin(), 0.005);
    assertEquals(100, range.getMax(), 0.005);
    assertEquals(Kind.CONTINUOUS, a.getKind());
  }


  public void testGetCategories() {
    // continuous domains have no categories.
    try {
      a.getCategories();
      // Reached only if getCategories does not throw, and then the test fails.
      fail();
    }
    catch (UnsupportedOperationException ignored) {

    }
  }


  public void testEqualContents() {
    // equal and symmetrical
    assertEquals(true, a.equalContents(otherA));
    assertEquals(true, otherA.equalContents(a));

    // equal only if they have the same KIND and data
    assertEquals(false, a.equalContents(b));
    // The kind is the same but the range differs, so the contents do not match.
    assertEquals(false, a.equalContents(c));
  }


  public void testSplit() {
    try {
      String[] splitCategories = {"a"};
      a.split(splitCategories[0]);
      fail();
    }
    catch (UnsupportedOperationException ignored) {

    }
  }
}
