/*
 * Builds a point array whose rows line up with a common set of positions, filling in Y wherever a
 * series has no row at a position. add records each row's key, ignoring the Y dimension, in a
 * sorted TreeMap. interpolate then emits one row, or one lower and upper pair, for each recorded
 * key: it copies the matching base row when one exists, and otherwise interpolates Y linearly
 * between the neighbouring base keys, or uses zero outside them. needsInterpolation tells whether
 * the base points already have that layout. The map's values are never read here.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.RowKeyIgnoringY;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class PointsInterpolation {

  /**
   * Index of the dimension that keys leave out and that interpolation fills in.
   */
  final int dimY;

  /**
   * Y value given to keys that fall before the first base key or after the last.
   */
  final float zero;

  final Map map = new TreeMap();

  PointsInterpolation(int dimY, float zero) {
    this.dimY = dimY;
    this.zero = zero;
  }

  public void add(PointArray points, boolean inPairs) {
    // With inPairs, the extra j++ moves to the second row of each pair, so for four rows the keys
    // come from rows 1 and 3; keys that differ only in Y collapse into one map entry.
    for (int j = 0; j < points.length(); j++) {
      if (inPairs)
        j++;
      RowKeyIgnoringY key = new RowKeyIgnoringY(points, dimY, j);
      map.put(key, new StackModifier.Value(zero));
    }
  }

  public CasedPointArray interpolate(PointArray basePoints, Cases baseCases, boolean inPairs) {
    // Paired output needs two point rows per key but only one cases entry per key.
    int requiredN = inPairs ? (2 * map.size()) : map.size();
    PointArray points = new PointArray(basePoints.dimensionCount(), requiredN);
    int[][] cases = new int[inPairs ? (requiredN / 2) : requiredN][];
    RowKeyIgnoringY[] keys;
    RowKeyIgnoringY[] upperKeys;
    if (inPairs) {
      var t = makeSortedKeysPaired(basePoints);
      keys = t[0];
      upperKeys = t[1];
    } else {
      keys = makeSortedKeys(basePoints);
      upperKeys = null;
    }
    int at = 0;
    for (Iterator iterator = map.keySet().iterator(); iterator.hasNext(); at++) {
      RowKeyIgnoringY key = (RowKeyIgnoringY) iterator.next();
      // keys and the TreeMap both use natural ordering, so binarySearch returns the index of a
      // match or -(insertion point) - 1.
      int index = Arrays.binarySearch(keys, key);
      if (index >= 0) {
        if (inPairs) {
          // Paired keys index the lower, even row, so row / 2 is the case row of that pair; the
          // upper row comes from upperKeys at the same sorted index.
          cases[at] = baseCases.getCases(keys[index].row / 2);
          points.copyRow(2 * at, keys[index].data, keys[index].row);
          points.copyRow(2 * at + 1, upperKeys[index].data, upperKeys[index].row);
        } else {
          cases[at] = baseCases.getCases(keys[index].row);
          points.copyRow(at, keys[index].data, keys[index].row);
        }
      } else {
        // A position with no base row carries no cases; its values other than Y come from the
        // recorded key.
        cases[at] = SimpleCases.EMPTY_MAPPING;
        if (inPairs) {
          points.copyRow(2 * at, key.data, key.row);
          points.copyRow(2 * at + 1, key.data, key.row);
        } else
          points.copyRow(at, key.data, key.row);
        int location = -index - 1;
        // An insertion point of 0 or keys.length means the key lies before the first or after the
        // last base key, so Y is set to zero instead of being extrapolated.
        if (location == 0 || location == keys.length) {
          if (inPairs) {
            points.set(dimY, 2 * at, zero);
            points.set(dimY, 2 * at + 1, zero);
          } else
            points.set(dimY, at, zero);
        } else {
          RowKeyIgnoringY a = keys[location - 1];
          RowKeyIgnoringY b = keys[location];
          // Inverse-distance weighting: with yA 2, yB 6, dA 1 and dB 3, Y = (2*3 + 6*1) / 4 = 3, a
          // quarter of the way from a to b.
          double dA = a.distanceTo(key);
          double dB = b.distanceTo(key);
          if (inPairs) {
            RowKeyIgnoringY aUpper = upperKeys[location - 1];
            RowKeyIgnoringY bUpper = upperKeys[location];
            float yA = a.data.get(dimY, a.row);
            float yB = b.data.get(dimY, b.row);
            points.set(dimY, 2 * at, (float) ((yA * dB + yB * dA) / (dA + dB)));
            // Upper rows are interpolated the same way, from the upper keys at the same indices.
            float uyA = aUpper.data.get(dimY, aUpper.row);
            float uyB = bUpper.data.get(dimY, bUpper.row);
            points.set(dimY, 2 * at + 1, (float) ((uyA * dB + uyB * dA) / (dA + dB)));
          } else {
            float yA = a.data.get(dimY, a.row);
            float yB = b.data.get(dimY, b.row);
            points.set(dimY, at, (float) ((yA * dB + yB * dA) / (dA + dB)));
          }
        }
      }
    }

    return new CasedPointArray(
      points,
      Cases.makeOneToManyCases(cases));
  }

  boolean needsInterpolation(PointArray basePoints, boolean inPairs) {
    int requiredN = inPairs ? (2 * map.size()) : map.size();
    // A length other than the key count, or any NaN Y, means the rows do not yet line up one per
    // key.
    if (basePoints.length() != requiredN)
      return true;
    for (int j = 0; j < basePoints.length(); j++)
      if (Double.isNaN(basePoints.get(dimY, j)))
        return true;

    return false;
  }

  private RowKeyIgnoringY[] makeSortedKeys(PointArray points) {
    // Rows whose Y is NaN are left out, so they get interpolated like missing rows; the HashSet
    // keeps one row among keys that differ only in Y.
    Set keys = new HashSet(points.length());
    for (int j = 0; j < points.length(); j++)
      if (!Float.isNaN(points.get(dimY, j)))
        keys.add(new RowKeyIgnoringY(points, dimY, j));

    RowKeyIgnoringY[] result = (RowKeyIgnoringY[]) keys.toArray(new RowKeyIgnoringY[keys.size()]);
    Arrays.sort(result);
    return result;
  }

  private RowKeyIgnoringY[][] makeSortedKeysPaired(PointArray points) {
    Set keys1 = new HashSet(points.length());
    Set keys2 = new HashSet(points.length());
    for (int j = 0; j < points.length(); j += 2)
      if (!Float.isNaN(points.get(dimY, j) + points.get(dimY, j + 1))) {
        keys1.add(new RowKeyIgnoringY(points, dimY, j));
        keys2.add(new RowKeyIgnoringY(points, dimY, j + 1));
      }

    RowKeyIgnoringY[] result1 = (RowKeyIgnoringY[]) keys1.toArray(new RowKeyIgnoringY[keys1.size()]);
    RowKeyIgnoringY[] result2 = (RowKeyIgnoringY[]) keys2.toArray(new RowKeyIgnoringY[keys2.size()]);
    // Lower and upper keys are sorted separately, and interpolate matches them by index.
    Arrays.sort(result1);
    Arrays.sort(result2);
    return (new RowKeyIgnoringY[][] {
      result1, result2
    });
  }
}
