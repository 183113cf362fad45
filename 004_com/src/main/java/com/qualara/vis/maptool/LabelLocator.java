/*
 * Sets a label anchor and label location on each map feature node and marks whether its label is
 * preferred. For area layers, the node's largest coordinate chunk is simplified and closed into a
 * path, which is then searched on ever finer grids for the inside point with the greatest
 * ShapeUtilities.distance; linear nodes use the middle vertex of their first chunk. Each node
 * checks the thread's interrupt flag first and throws InterruptedException when it is set.
 */
package com.qualara.vis.maptool;

import com.qualara.vis.map.MapFeature;
import com.qualara.vis.view.primitives.ShapeUtilities;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Determines and sets the LabelLocation for each MapFeature, as well as marking the preferred location for labels.
 */
public class LabelLocator {

  public static void addLabelLocationsForLinearLayer(MapLayer mapLayer) throws InterruptedException {
    for (MapTreeNode node : mapLayer.getNodes())
      calculateLabelLocationForLinearFeatureNode(node);
  }

  public static void addLabelLocations(MapTreeNode root) throws InterruptedException {

    MapLayer[][] detailLevels = root.getMapLayers();
    // Starts at detail level 1, so layers at level 0 get no label locations here.
    for (int i = 1; i < detailLevels.length; i++) {
      for (int j = 0; j < detailLevels[i].length; j++)
        setLabelLocationsForLayer(detailLevels[i][j]);
    }
  }

  private static void setLabelLocationsForLayer(MapLayer mapLayer) throws InterruptedException
  {
    for (MapTreeNode node : mapLayer.getNodes()) {
      calculateLabelLocationForNode(node);
    }
  }

  public static void calculateLabelLocationForNode(MapTreeNode node) throws InterruptedException
  {
    if (Thread.currentThread().isInterrupted())
      throw new InterruptedException();
    float[][] biggestChunk = findBiggestFeature(node.getFeatureCoordinates());
    Point2D.Float labelLocation = null;
    boolean shouldPrefer = true;

    // A node with no chunks gets a null location that is not preferred.
    if (biggestChunk == null) {
      shouldPrefer = false;
    }
    else if (biggestChunk[0].length < 2) {
      labelLocation = new Point2D.Float(biggestChunk[0][0], biggestChunk[1][0]);
    }
    else {
      Point2D.Float[] points = convertToPoints(biggestChunk);
      float tolerance = calculateTolerance(points);
      Point2D.Float[] simplePoly = ShapeUtilities.reducePoints(points, tolerance);
      // Falls back to the raw points when simplification leaves two or fewer, since those cannot
      // enclose an area.
      Shape shape = makeShape(simplePoly.length > 2 ? simplePoly : points);

      labelLocation = getInnerMostPoint(shape, tolerance);
    }
    addLabelLocationAndAnchor(node, labelLocation, shouldPrefer);
  }

  protected static void addLabelLocationAndAnchor(MapTreeNode node, Point2D.Float point, boolean shouldPrefer)
  {
    MapFeature mapFeature = node.getMapFeature();
    // Anchor and location start as the same point.
    mapFeature.setLabelAnchor(point);
    mapFeature.setLabelLocation(point);
    mapFeature.setPreferredLabel(shouldPrefer);
  }

  private static Shape makeShape(Point2D.Float[] points)
  {
    final GeneralPath path = new GeneralPath();

    path.moveTo(points[0].x, points[0].y);
    for (int i = 1; i < points.length; ++i)
      path.lineTo(points[i].x, points[i].y);
    path.closePath();
    return path;
  }

  private static Point2D.Float getInnerMostPoint(Shape shape, float tolerance)
  {
    Rectangle2D boundingBox = shape.getBounds2D();
    // The first cell size is a fifth of the larger of the height and a fifth of the width, and
    // each pass divides it by 5 until it is no larger than the tolerance. Height 100, width 200
    // and tolerance 1 give passes at 20 and 4, then stop at 0.8. If the first cell size is already
    // at or below the tolerance, the result is null.
    float dimension = (float) Math.max(boundingBox.getWidth() / 5.0, boundingBox.getHeight());
    float blockSize = dimension / 5.0F;
    Point2D.Float innerMostPoint = null;
    for (; blockSize > tolerance; blockSize /= 5.0F)
    {
      innerMostPoint = findInner(shape, boundingBox, blockSize);
      // Narrow the search to the area around the best point found so far
      if (innerMostPoint != null) {
        float boxDelta = blockSize;

        // The next pass searches a square two cells wide centred on the best point; when a pass
        // finds nothing, the previous box is kept.
        boundingBox = new Rectangle2D.Float(innerMostPoint.x - boxDelta, innerMostPoint.y - boxDelta, 2.0F * boxDelta, 2.0F * boxDelta);
      }
    }
    return innerMostPoint;
  }

  private static Point2D.Float findInner(Shape shape, Rectangle2D constraintBox, float blockSize)
  {
    Point2D.Float center = new Point2D.Float((float) constraintBox.getCenterX(), (float) constraintBox.getCenterY());
    // The box centre is the first candidate, so a grid point replaces it only if its distance is
    // strictly greater.
    Point2D.Float innerMostPoint = (shape.contains(center)) ? center : null;
    double distance = innerMostPoint == null ? 0.0 : ShapeUtilities.distance(shape, innerMostPoint.x, innerMostPoint.y);
    float minY = (float) constraintBox.getY() + blockSize;
    float maxY = (float) constraintBox.getMaxY();
    float minX = (float) constraintBox.getX() + blockSize;
    float maxX = (float) constraintBox.getMaxX();

    // When a cell is too small to change a float coordinate, the grid loop could never advance, so
    // only the box centre is tested.
    if (minY + blockSize == minY || minX + blockSize == minX) {      // Blocksize Too Small
      if (shape.contains(constraintBox.getCenterX(), constraintBox.getCenterY())) {
        return new Point2D.Float((float) constraintBox.getCenterX(), (float) constraintBox.getCenterY());
      }
      return null;
    }

    // Grid points start one cell in from the low edges and stop before the high edges.
    for (float y = minY; y < maxY; y += blockSize) {
      for (float x = minX; x < maxX; x += blockSize) {
        if (shape.contains(x, y)) {
          double currDistance = ShapeUtilities.distance(shape, x, y);
          if (currDistance > distance) {
            innerMostPoint = new Point2D.Float(x, y);
            distance = currDistance;
          }
        }
      }
    }
    return innerMostPoint;
  }

  private static float calculateTolerance(Point2D.Float[] poly)
  {
    float minX = poly[0].x;
    float maxX = poly[0].x;
    float minY = poly[0].y;
    float maxY = poly[0].y;

    for (int i = 1; i < poly.length; i++) {
      minX = Math.min(minX, poly[i].x);
      maxX = Math.max(maxX, poly[i].x);
      minY = Math.min(minY, poly[i].y);
      maxY = Math.max(maxY, poly[i].y);
    }

    float width = maxX - minX;
    float height = maxY - minY;

    // The tolerance is 1% of the smaller bounding-box side; a 200 by 50 box gives 0.5, and a flat
    // shape gives 0.
    return width > height ? height / 100 : width / 100;
  }

  private static Point2D.Float[] convertToPoints(float[][] poly)
  {
    Point2D.Float[] points = new Point2D.Float[poly[0].length];
    for (int i = 0; i < points.length; i++) {
      points[i] = new Point2D.Float(poly[0][i], poly[1][i]);
    }
    return points;
  }

  /**
   * An empty array gives null. If every area is 0 or less, the first chunk is returned.
   */
  private static float[][] findBiggestFeature(float[][][] chunks) {

    // A lone chunk is returned without computing its area.
    if (chunks.length < 2) {
      return chunks.length == 0 ? null : chunks[0];
    }
    double maxArea = 0;
    float[][] candidate = null;
    for (float[][] coordinateArray : chunks) {
      double area = ShapeUtilities.getArea(coordinateArray);
      if (candidate == null)
        candidate = coordinateArray;

      if (area > maxArea) {
        maxArea = area;
        candidate = coordinateArray;
      }
    }
    return candidate;
  }

  private static void calculateLabelLocationForLinearFeatureNode(MapTreeNode node) throws InterruptedException {
    if (Thread.currentThread().isInterrupted())
      throw new InterruptedException();
    float[][] coordinates = node.getFeatureCoordinates()[0];
    // The middle index comes from integer division, so both 5 vertices and 4 vertices give index
    // 2.
    int mean = coordinates[0].length / 2;
    addLabelLocationAndAnchor(node, new Point2D.Float(coordinates[0][mean], coordinates[1][mean]), true);
  }

  /**
   * A collection of debugging routines intended to expose the internal workings of this utility class to debugging.
   * Should <b>never</b> be used in production code or development loads.
   */
  public static final class StaticDebugger {
    public static Point2D.Float getInnerMostPoint(Shape shape, float tolerance)
    {
      return LabelLocator.getInnerMostPoint(shape, tolerance);
    }

    public static Point2D.Float getInnerMostPoint(Shape shape) {
      return getInnerMostPoint(shape, getDefaultTolerance(shape));
    }

    /**
     * Uses the integer bounds from getBounds, so the value can differ slightly from the float
     * result of calculateTolerance; a 250 by 37 box gives 0.37.
     */
    private static float getDefaultTolerance(Shape shape) {
      Rectangle bounds = shape.getBounds();
      return Math.min(bounds.width, bounds.height) / 100.0F;
    }
  }
}
