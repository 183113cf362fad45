/*
 * Checks SSort's index sort, ranks and plotting positions on the unsorted values 10, 4, 8, 20, 1.
 */
package com.qualara.vis.util.stats;

import com.qualara.vis.util.ExtendedTestCase;

public class SSortTest extends ExtendedTestCase {

  public void testIndexedDoubleArraySort() {
    double[] values = new double[] {10,4,8,20,1};

    int[] sortOrder = SSort.indexedDoubleArraySort(values, 0, 5);

    assertEquals(1., values[sortOrder[0]], .01);
    assertEquals(4., values[sortOrder[1]], .01);
    assertEquals(8., values[sortOrder[2]], .01);
    assertEquals(10., values[sortOrder[3]], .01);
    assertEquals(20., values[sortOrder[4]], .01);
  }

  public void testPrank() {

    double[] values = new double[] {10,4,8,20,1};
    double[] prank = SSort.prank(values, null);

    // prank is (rank − 0.5)/N: 10 ranks 4th of 5, giving 3.5/5 = 0.7.
    assertEquals(new double[] {.7,.3, .5, .9, .1}, prank, .01);
  }

  public void testRank() {

    double[] values = new double[] {10,4,8,20,1};
    double[] prank = SSort.rank(values, null);

    // Ranks start at 1, so the smallest value 1 gets rank 1 and 20 gets rank 5.
    assertEquals(new double[] {4,2, 3, 5, 1}, prank, .01);
  }

}
