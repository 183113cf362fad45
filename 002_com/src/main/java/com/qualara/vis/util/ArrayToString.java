/*
 * Formats arrays of int, Object, float, double or boolean as bracketed, comma-separated text. It
 * prints at most MAX_TO_PRINT elements and marks any cut-off with a trailing ellipsis.
 */
package com.qualara.vis.util;

class ArrayToString {
  /**
   * With 25 elements, the first 20 are printed followed by ", ..."; with exactly 20, no ellipsis
   * appears. An empty array gives "[]".
   */
  private static final int MAX_TO_PRINT = 20;

  public static String toString(int[] actual) {
    StringBuilder b = new StringBuilder();
    b.append('[');
    for (int i = 0; i < actual.length && i < MAX_TO_PRINT; i++) {
      // The separator goes before every element except the first, so no trailing comma is left.
      if (i > 0) {
        b.append(", ");
      }
      b.append(actual[i]);
    }
    if (actual.length > MAX_TO_PRINT) {
      b.append(", ...");
    }
    b.append(']');
    return b.toString();
  }

  public static String toString(Object[] actual) {
    StringBuilder b = new StringBuilder();
    b.append('[');
    for (int i = 0; i < actual.length && i < MAX_TO_PRINT; i++) {
      if (i > 0) {
        b.append(", ");
      }
      b.append(actual[i]);
    }
    if (actual.length > MAX_TO_PRINT) {
      b.append(", ...");
    }
    b.append(']');
    return b.toString();
  }

  public static String toString(float[] actual) {
    StringBuilder b = new StringBuilder();
    b.append('[');
    for (int i = 0; i < actual.length && i < MAX_TO_PRINT; i++) {
      if (i > 0) {
        b.append(", ");
      }
      b.append(actual[i]);
    }
    if (actual.length > MAX_TO_PRINT) {
      b.append(", ...");
    }
    b.append(']');
    return b.toString();
  }

  public static String toString(double[] actual) {
    // Only this overload returns "<null>" for a null array.
    if (actual == null) {
      return "<null>";
    }

    StringBuilder b = new StringBuilder();
    b.append('[');
    for (int i = 0; i < actual.length && i < MAX_TO_PRINT; i++) {
      if (i > 0) {
        b.append(", ");
      }
      b.append(actual[i]);
    }
    if (actual.length > MAX_TO_PRINT) {
      b.append(", ...");
    }
    b.append(']');
    return b.toString();
  }

  public static String toString(boolean[] actual) {
    StringBuilder b = new StringBuilder();
    b.append('[');
    for (int i = 0; i < actual.length && i < MAX_TO_PRINT; i++) {
      if (i > 0) {
        b.append(", ");
      }
      // Booleans print as single letters, e.g. {true, false} gives "[T, F]".
      b.append(actual[i] ? "T" : "F");
    }
    if (actual.length > MAX_TO_PRINT) {
      b.append(", ...");
    }
    b.append(']');
    return b.toString();
  }
}
