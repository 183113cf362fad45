/*
 * Checks the per-class name registry of EnumeratedType using two test types that register some of
 * the same names. Lookups by name, walking all members in order and contains must each be scoped
 * to the class that was asked for.
 */
package com.qualara.vis.specification;

import java.util.Enumeration;

import junit.framework.TestCase;

public class EnumeratedTypeTest extends TestCase
{
  public void testGetType()
  {
    // get finds the name in the map for the given class only, so "one" returns a different object
    // for each test type.
    assertEquals(TestType1.t1, EnumeratedType.get("one", TestType1.class));
    assertEquals(TestType1.t2, EnumeratedType.get("two", TestType1.class));

    assertEquals(TestType2.t1, EnumeratedType.get("one", TestType2.class));
    assertEquals(TestType2.t2, EnumeratedType.get("two", TestType2.class));

    // also use the type's get() method to check for functionality
    assertEquals(TestType1.t1, TestType1.get("one"));
    assertEquals(TestType1.t2, TestType1.get("two"));

    assertEquals(TestType2.t1, TestType2.get("one"));
    assertEquals(TestType2.t2, TestType2.get("two"));
  }

  public void testGetEnumeration()
  {
    TestType1[] types1 = new TestType1[3];
    // The registry keeps insertion order in a LinkedHashMap, so members come back in the order
    // their constants were declared; the identity checks below depend on that.
    Enumeration enumeration = TestType1.getEnumeration(TestType1.class);
    int i = 0;
    while (enumeration.hasMoreElements()) {
      types1[i] = (TestType1) enumeration.nextElement();
      i++;
    }

    assertTrue(i == 3);
    assertTrue(!types1[0].equals(types1[1]));

    assertTrue(types1[0] != null);
    assertTrue(types1[1] != null);
    assertTrue(types1[2] != null);

    assertTrue(types1[0] == TestType1.t1);
    assertTrue(types1[1] == TestType1.t2);
    assertTrue(types1[2] == TestType1.t);
  }

  public void testContains()
  {
    assertEquals(true, TestType1.contains("one"));
    assertEquals(false, TestType1.contains("3"));
    // "a" is registered only by TestType1, so contains answers true here and false for TestType2.
    assertEquals(true, TestType1.contains("a"));

    assertEquals(true, TestType2.contains("one"));
    assertEquals(false, TestType2.contains("3"));
    assertEquals(false, TestType2.contains("a"));
  }
}
