/*
 * Checks a categorical component's kind, its ordinal range, value equality with matching hash
 * codes, content comparison that depends on kind, and splitting by one label. Before each test the
 * fixtures build two identical m, f components and one continuous component.
 */
package com.qualara.vis.model.algebra.domain;

import com.qualara.vis.util.Range;

import java.util.Arrays;
import java.util.Collections;

import junit.framework.TestCase;

public final class CategoricalDomainComponentTest extends TestCase {
  private DomainComponent otherA;
  private DomainComponent a;
  private DomainComponent b;

  public void setUp() throws Exception {
    super.setUp();

    a = new CategoricalDomainComponent(Arrays.asList("m", "f"));
    // A continuous component over 0 to 1, used to show that content comparison fails across kinds
    // in both directions.
    b = new ContinuousDomainComponent(new Range(0, 1));
    otherA = new CategoricalDomainComponent(Arrays.asList("m", "f"));
  }


  public void testCategoricalDomain() {
    CategoricalDomainComponent domain = new CategoricalDomainComponent(Arrays.asList("A", "B", "C"));
    assertEquals(Kind.CATEGORICAL, domain.getKind());

    // Bounds are ordinal
    Range range = domain.getRange();
    assertEquals(1.0, range.getMin(), 0);
    assertEquals(3.0, range.getMax(), 0);
  }

  public void testEqualsAndHashcode() {
    assertEquals(a, otherA);
    assertEquals(a.hashCode(), otherA.hashCode());
  }


  public void testEqualContents() {
    // equal and symmetrical
    assertEquals(true, a.equalContents(otherA));
    assertEquals(true, otherA.equalContents(a));

    // equal only if they have the same KIND and data
    assertEquals(false, a.equalContents(b));
    assertEquals(false, b.equalContents(a));
  }


  public void testSplit() {
    // empty if not found
    CategoricalDomainComponent empty = new CategoricalDomainComponent(Collections.EMPTY_LIST);
    String[] splitCategories = {"a"};
    // Label a is not among m and f, so the split gives a component with no labels.
    assertEquals(empty, a.split(splitCategories[0]));

    // only the split category if found
    CategoricalDomainComponent monly = new CategoricalDomainComponent(Collections.singletonList("m"));
    splitCategories = new String[]{"m"};
    // Label m is present, so only m remains after the split.
    assertEquals(monly, a.split(splitCategories[0]));
  }
}
