/*
 * Checks that crossing two one-dimensional categorical domains gives a two-dimensional domain
 * whose dimensions keep each input's labels in order: m, f first, then 1, 2.
 */
package com.qualara.vis.model.algebra.domain;

import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public final class CrossDomainTest extends TestCase {
  /**
   * Tests degree and categories of a cross.
   */
  public void testCross() {
    // two categorical axes, 2X2
    String[] data = {"m", "f"};
    Domain a = Domains.categorical(Arrays.asList(data));
    data = new String[]{"1", "2"};
    Domain b = Domains.categorical(Arrays.asList(data));

    // cross
    Domain result = Domains.cross(a, b);
    // The degree of a cross is the sum of its inputs' degrees, here 1 + 1.
    assertEquals(2, result.degree());

    // {"m","f"},{"1","2"}
    List categories = result.getCategories(0);
    assertEquals(2, categories.size());
    assertEquals("m", categories.get(0));
    assertEquals("f", categories.get(1));
    categories = result.getCategories(1);
    assertEquals(2, categories.size());
    assertEquals("1", categories.get(0));
    assertEquals("2", categories.get(1));
  }
}
