package com.qualara.vis.util.stats;

import com.qualara.vis.util.IndexedDoubleComparator;

import java.util.Arrays;
import java.util.Comparator;

public class SSort {

  /** Sort the points of the 'a' matrix on the given column, considering columns to be the coordinates of points.
   *
   * @param a the matrix whose columns hold the coordinates of the points; sorted in place
   * @param iCol the column whose values determine the order of the points
   */
  public static void doubleMatrixSort(double[][] a, final int iCol) {
    // Sorts every point from index 0 to the point count a[0].length.
    doubleMatrixSort(a, 0, a[0].length, iCol);
  }

  public static void doubleMatrixSort(double[][] a, int fromIndex, int toIndex, final int sortColumn) {
    // Transposes so that each point becomes one row, sorts those rows, and copies them back; this
    // costs a full copy of the matrix.
    double[][] b = new double[a[0].length][a.length];
    for (int row = 0; row < b.length; row++) {
      for (int col = 0; col < b[0].length; col++) {
        b[row][col] = a[col][row];
      }
    }

    Arrays.sort(b, fromIndex, toIndex, new Comparator() {
      public int compare(Object o1, Object o2) {
        double[] row1 = (double[]) o1;
        double[] row2 = (double[]) o2;
        return Double.compare(row1[sortColumn], row2[sortColumn]);
      }
    });

    for (int row = 0; row < b.length; row++) {
      for (int col = 0; col < b[0].length; col++) {
        a[col][row] = b[row][col];
      }
    }

  }

  /** Sort a double array - Returns the sort order as array indices
   *
   * @param a the double array to be sorted
   * @return the indices in sorted order
   */
  public static int[] indexedDoubleArraySort(final double[] a) {
    return indexedDoubleArraySort(a, 0, a.length);
  }

  /** Sort a double array - Returns the sort order as array indices
   *
   * @param a the double array to be sorted
   * @param fromIndex starting position
   * @param toIndex ending position
   * @return the indices in sorted order
   */
  public static int[] indexedDoubleArraySort(final double[] a, int fromIndex, int toIndex) {
    // Indices outside [fromIndex, toIndex) remain in their original positions.
    Integer[] b = new Integer[a.length];
    for (int row = 0; row < b.length; row++) {
      b[row] = new Integer(row);
    }

    Arrays.sort(b, fromIndex, toIndex, new Comparator() {
      public int compare(Object o1, Object o2) {
        Integer row1 = (Integer) o1;
        Integer row2 = (Integer) o2;
        return Double.compare(a[row1.intValue()], a[row2.intValue()]);
      }
    });
    int[] result = new int[b.length];
    for (int i = 0; i < result.length; i++)
      result[i] = b[i].intValue();
    return result;
  }

  /**
   * Gives 1-based ranks; ties get distinct ranks in the order of the sort and are not averaged.
   */
  public static double[] rank(double[] a, double[] wt) {
    if (wt != null) {
      throw new UnsupportedOperationException("Weights not supported for rank");
    }

    int n = a.length;
    Integer[] integers = IndexedDoubleComparator.makeIndexedSortOrder(a, null);
    double[] result = new double[n];
    for (int i = 0; i < n; i++) {
      result[integers[i]] = (i + 1);
    }
    return result;
  }

  public static double[] prank(double[] values, double[] weights) {
    int N = values.length;
    double[] rank = rank(values, weights);

    double[] prank = new double[N];
    for (int i = 0; i < N; i++) {
      // For example, with N=5, rank 4 gives (4 - 0.5)/5 = 0.7.
      prank[i] = (rank[i] - 0.5) / N;
    }
    return prank;
  }
}
