/*
 * Collects shapes in three parallel lists indexed together: a type code, a feature id, and a
 * coordinate array whose rows are x, y and any further values. Per-type counters decide the layer
 * type. getBounds computes the extent, the value count and two longitude flags once and then
 * caches them, so it and the methods that rely on it reflect only features added before its first
 * call on a non-empty bundle.
 */
package com.qualara.vis.maptool;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Stores the data bounds, types, and coordinates of shapefile data.
 *
 */
public class MapDataBundle {

  public static final int POINT_TYPE = 0;
  public static final int LINE_TYPE = 1;
  public static final int POLYGON_TYPE = 2;
  /**
   * Null features take slots in the lists but add to no type counter.
   */
  public static final int NULL_FEATURE = -1;

  private int count;
  /**
   * Set by the first getBounds call on a non-empty bundle; until then, the bounds, the count and
   * the longitude flags are unset.
   */
  private boolean isCounted;
  private boolean americas;
  private boolean eurasia;
  Rectangle2D.Double bounds;
  private ArrayList<Integer> types;

  private int pointCount;
  private int lineCount;
  private int polygonCount;

  ArrayList<double[][]> coordinates;

  ArrayList<Integer> featureIds;

  public MapDataBundle() {
    featureIds = new ArrayList<Integer>();
    types = new ArrayList<Integer>();
    coordinates = new ArrayList<double[][]>();
  }

  protected void add(int type, int featureCount, double[][] coords) {
    types.add(type);
    featureIds.add(featureCount);
    coordinates.add(coords);

    switch (type) {
      case POINT_TYPE         -> pointCount++;
      case LINE_TYPE          -> lineCount++;
      case POLYGON_TYPE       -> polygonCount++;
    }
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    double[][] temp;
    Integer recSize;
    int size = coordinates.size();

    for (int i = 0; i < size; ++i) {
      temp = coordinates.get(i);
      recSize = featureIds.get(i);
      // Each feature prints its id and row count, then one line per x, y pair.
      builder.append(recSize.toString() + " " + Integer.toString(temp.length)
          + "\r\n");
      for (int j = 0; j < temp[0].length; ++j) {
        builder.append(Double.toString(temp[0][j]) + "  "
            + Double.toString(temp[1][j]) + "\r\n");
      }
    }

    return builder.toString();
  }

  public boolean isSuitableForLongitudeShift() {
    if (!isCounted)
      getBounds();
    // True unless x values fell in both longitude ranges.
    return !americas || !eurasia;
  }

  public boolean isAmericasLongitude() {
    // Returns the flag without calling getBounds, so it stays false until the bounds have been
    // computed.
    return americas;
  }

  public boolean isEurasiaLongitude() {
    return eurasia;
  }

  public Rectangle2D.Double getBounds() {
    if (isCounted)
      return bounds;

    // An empty bundle returns null and stays uncounted, so a later call computes the bounds again.
    if (coordinates == null || coordinates.isEmpty())
      return null;

    int size = coordinates.size();
    double minX = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;

    for (int i = 0; i < size; i++) {
      double[][] points = coordinates.get(i);
      for (int j = 0; j < points[0].length; j++) {
        if (!Double.isNaN(points[0][j])) {
          minX = Math.min(points[0][j], minX);
          maxX = Math.max(points[0][j], maxX);
          // An x between -80 and -30 sets americas and one between -10 and 160 sets eurasia; the
          // two ranges do not overlap.
          if (points[0][j] > -80 && points[0][j] < -30)
            americas = true;
          else if (points[0][j] > -10 && points[0][j] < 160)
            eurasia = true;
          // x and y values are counted separately, so a point with both set adds 2 to the count.
          count++;
        }

        if (!Double.isNaN(points[1][j])) {
          minY = Math.min(points[1][j], minY);
          maxY = Math.max(points[1][j], maxY);
          count++;
        }
      }
    }

    isCounted = true;
    bounds = new Rectangle2D.Double(minX, minY,
        (maxX - minX), (maxY - minY));

    return bounds;
  }

  public int getCount() {
    if (!isCounted)
      getBounds();
    return count;
  }

  public MapLayerType getMapLayerType() {

    if (pointCount > 0 && lineCount == 0 && polygonCount == 0)
      return MapLayerType.POINT;
    else if (pointCount == 0 && lineCount > 0 && polygonCount == 0)
      return MapLayerType.LINE;
    else if (pointCount == 0 && lineCount == 0 && polygonCount > 0)
      return MapLayerType.AREA;
    else
      // Mixed or empty feature types have no single layer type.
      return null;
  }

  public ArrayList<double[][]> getCoordinates() {
    return coordinates;
  }

  public ArrayList<Integer> getFeatureIds() {
    return featureIds;
  }
}
