package com.qualara.vis.util;

/**
 * A key for one row of a two-dimensional double array, used for equality,
 * hashing and ordering. The values of the row across all dimensions except
 * an ignored one are combined.
 * 
 */
public class DoubleArrayKey implements Comparable {

  /**
   * The data is indexed as data[dimension][row]. Each inner array is one column across rows.
   */
  private final double[][] data;
  private final int row;
  private final int ignoreDim;

  /**
   * Creates an entry from the data, row and an ignore dimension which we should
   * skip when hashing and comparing.
   * 
   * @param data
   *          The data within the array.
   * @param row
   *          The row to find.
   * @param ignoreDim
   *          The dimension to ignore.
   */
  public DoubleArrayKey(double[][] data, int row, int ignoreDim) {
    this.data = data;
    this.row = row;
    this.ignoreDim = ignoreDim;
  }

  public int getRow() {
    return row;
  }

  public boolean equals(Object obj) {
    if (obj instanceof DoubleArrayKey) {
      // Equality follows compareTo, so it agrees with the ordering. Both keys must use the same
      // ignoreDim and dimension count.
      return compareTo(obj) == 0;
    }
    return false;
  }

  public int hashCode() {
    long result = 13;
    for(int i=0; i<data.length; i++) {
      if (i==ignoreDim)
        continue;
      double v = data[i][row];
      long longBits = Double.doubleToLongBits(v);
      // Each value is folded in the same way as Double.hashCode. This keeps the hash consistent
      // with Double.compare equality, under which NaN equals NaN and -0.0 differs from 0.0.
      result = 17*result + (longBits ^ (longBits>>>32));
    }
    return (int)result;
  }
  
  public String toString() {
    StringBuilder s = new StringBuilder();
    s.append('[');
    for(int i=0; i<data.length; i++) {
      if (i>0)
        s.append(',');
      
      if (i==ignoreDim) {
        // The ignored dimension is still printed, marked with #, even though it does not affect
        // equality.
        s.append("#"+data[i][row]+"#");
      } else {
        s.append(data[i][row]);
      }
    }
    s.append(']');
    return s.toString();
  }

  public int compareTo(Object obj) {
    DoubleArrayKey other = (DoubleArrayKey)obj;
    
    for (int i = 0; i < data.length; i++) {
      if (i == ignoreDim)
        continue;
      
      // Rows are ordered lexicographically by dimension, skipping ignoreDim. The other key must
      // have at least as many dimensions.
      int difference = Double.compare(data[i][row], other.data[i][other.row]);
      if (difference == 0)
        continue;
      
      return difference;
    }
    return 0;
  }
}
