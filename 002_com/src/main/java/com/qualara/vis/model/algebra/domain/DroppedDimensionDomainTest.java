/*
 * Checks that dropping one dimension of a two-dimensional cross or nest leaves a domain equal to
 * the other input. Equality follows the Domain rule: the same degree and matching contents in each
 * dimension.
 */
package com.qualara.vis.model.algebra.domain;

import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.dataArray.DataArrays;

import java.util.Arrays;

import junit.framework.TestCase;

public final class DroppedDimensionDomainTest extends TestCase {
  /**
   * Tests dimension dropping on a cross.
   */
  public void testDropDimensionOnCross() {
    // two categorical axes, 2X2
    String[] data = {"m", "f"};
    Domain a = Domains.categorical(Arrays.asList(data));
    data = new String[]{"1", "2"};
    Domain b = Domains.categorical(Arrays.asList(data));

    // dropping one dimension of {"m","f"},{"1","2"} leaves the other
    Domain result = Domains.cross(a, b);
    Domain drop0all = result.dropDimension(0);
    // Dropping dimension 0 sends a request for dimension 0 to underlying dimension 1, which holds
    // the labels 1 and 2.
    assertEquals(b, drop0all);
    Domain drop1all = result.dropDimension(1);
    assertEquals(a, drop1all);
  }


  /**
   * Tests dimension dropping on a nest.
   */
  public static void testDropDimensionOnCategoricalNest() {
    DataArray[] data = new DataArray[2];
    String[] labels0 = {"a", "b"};
    data[0] = DataArrays.createStringArray(new double[]{1, 1, 2}, labels0, null);
    Domain leftDomain = Domains.categorical(Arrays.asList(labels0));
    String[] labels1 = {"f", "m"};
    data[1] = DataArrays.createStringArray(new double[]{1, 2, 1}, labels1, null);
    Domain rightDomain = Domains.categorical(Arrays.asList(labels1));
    // The last argument is the null-row set, here null.
    NestDomain domain = new NestDomain(leftDomain, rightDomain, data, null);
    assertEquals(2, domain.degree());

    // Dropping dimension 1 leaves only the left labels a and b.
    assertEquals(leftDomain, domain.dropDimension(1));
    assertEquals(rightDomain, domain.dropDimension(0));
  }
}
