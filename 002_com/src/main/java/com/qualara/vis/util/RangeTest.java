/*
 * JUnit 3 tests of Range.contains and Range.containsTolerantly on both ends inclusive, with a NaN
 * min or max leaving that side unbounded. The checks probe values below, on, inside and above the
 * bounds of 10 and 20.
 */
package com.qualara.vis.util;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class RangeTest extends TestCase {

  /**
   * Collects every public test method of this class, so main can run them with the text runner.
   */
  public static TestSuite suite(){
    return new TestSuite(RangeTest.class);
  }

  public static void main (String args[]) {
    TestRunner.run(suite());
  }

  public void testContainsWithMinAndMax() {
    Range r = new Range(10, 20);
    assertFalse(r.contains(5));
    assertTrue(r.contains(10));
    assertTrue(r.contains(15));
    assertTrue(r.contains(20));
    assertFalse(r.contains(25));
  }

  public void testContainsWithMax() {
    // A NaN min skips the lower check, so 5 passes while 25 still fails against the max of 20.
    Range r = new Range(Double.NaN, 20);
    assertTrue(r.contains(5));
    assertTrue(r.contains(10));
    assertTrue(r.contains(15));
    assertTrue(r.contains(20));
    assertFalse(r.contains(25));
  }

  public void testContainsWithMin() {
    Range r = new Range(10, Double.NaN);
    assertFalse(r.contains(5));
    assertTrue(r.contains(10));
    assertTrue(r.contains(15));
    assertTrue(r.contains(20));
    assertTrue(r.contains(25));
  }

  public void testContainsTolerantlyWithMinAndMax() {
    // Here the slack is (20 - 10) * 1e-15 = 1e-14, far too small to admit 5 or 25, while 10 and 20
    // stay inside.
    Range r = new Range(10, 20);
    assertFalse(r.containsTolerantly(5));
    assertTrue(r.containsTolerantly(10));
    assertTrue(r.containsTolerantly(15));
    assertTrue(r.containsTolerantly(20));
    assertFalse(r.containsTolerantly(25));
  }

  public void testContainsTolerantlyWithMax() {
    // With a NaN bound the slack is an absolute 1e-15 rather than a share of the span.
    Range r = new Range(Double.NaN, 20);
    assertTrue(r.containsTolerantly(5));
    assertTrue(r.containsTolerantly(10));
    assertTrue(r.containsTolerantly(15));
    assertTrue(r.containsTolerantly(20));
    assertFalse(r.containsTolerantly(25));
  }

  public void testContainsTolerantlyWithMin() {
    Range r = new Range(10, Double.NaN);
    assertFalse(r.containsTolerantly(5));
    assertTrue(r.containsTolerantly(10));
    assertTrue(r.containsTolerantly(15));
    assertTrue(r.containsTolerantly(20));
    assertTrue(r.containsTolerantly(25));
  }
}
