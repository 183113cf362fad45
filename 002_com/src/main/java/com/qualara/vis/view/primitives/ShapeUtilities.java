package com.qualara.vis.view.primitives;

import com.qualara.vis.util.PointArray;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Utilities for dealing with shapes, something Java's Shape and Shape2D fall short of in some particulars.
 */
public class ShapeUtilities {

  /**
   * Obtain the minimum of the width and height values of a shape.
   */
  public static final float getMinimumDimension(Shape s) {
    Rectangle2D bounds = s.getBounds();
    return (float) Math.min(bounds.getWidth(), bounds.getHeight());
  }

  /**
   * Create a shape from an array of points; invalid points break the path into separate subpaths.<br>
   *
   * Points repeating the previous point are skipped. A subpath is closed when it consists of a single point,
   * or when closing is requested and it contains lines.
   */
  public static Shape makeShape(PointArray points, boolean close) {
    GeneralPath shape = new GeneralPath(Path2D.WIND_NON_ZERO);
    boolean needMove = true; // the next valid point starts a subpath
    boolean lastWasLine = false; // the current subpath contains lines
    boolean lastWasMove = false; // the current subpath is a single point, closed even with close==false
    boolean isValid = false; // any valid point seen
    float lastx = Float.NaN;
    float lasty = Float.NaN;

    for (int i = 0; i < points.length(); i++) {
      float x = points.get(0, i);
      float y = points.get(1, i);
      boolean realPoint = Validator.isValidDouble(x) && Validator.isValidDouble(y);
      if (realPoint) {
        isValid = true;
        if (needMove) {
          shape.moveTo(x, y);
          needMove = false;
          lastWasLine = false;
          lastWasMove = true;
        } else {
          // Do not accept a point that is the same as the last point.
          if (x != lastx || y != lasty) {
            shape.lineTo(x, y);
            lastWasLine = true;
            lastWasMove = false;
          }
        }
        // The last point is recorded even when it was skipped as a duplicate, because it then
        // equals the stored one anyway.
        lastx = x;
        lasty = y;
      } else {
        // An invalid point ends the current subpath.
        if (lastWasMove || (close && lastWasLine)) {
          shape.closePath();
        }
        needMove = true;
        lastWasLine = false;
        lastWasMove = false;
      }
    }

    // With no valid point the loop never reaches a moveTo, so needMove is still true and null is
    // returned; the closePath branch is not reached from the loop as written.
    if (!isValid) {
      if (needMove) {
        return null;
      } else {
      shape.closePath();
      return shape;
      }
    }

    // The last subpath is not followed by an invalid point, so it must be closed here under the
    // same rule as inside the loop.
    if (lastWasMove || (close && lastWasLine)) {
      shape.closePath();
    }

    return shape;
  }

  /**
   * Transform a shape by scaling it and then translating it.<br>
   * Lines, ellipses and rectangles are rebuilt directly instead of being transformed as general paths.
   */
  static Shape transform(Shape shape, double dx, double dy, double h, double v) {
    if (shape == null) {
      return null;
    }
    if (shape instanceof Line2D) {
      Line2D line = (Line2D) shape;
      return new Line2D.Double(dx + line.getX1() * h, dy + line.getY1() * v, dx + line.getX2() * h, dy + line.getY2() * v);
    } else if (shape instanceof Ellipse2D) {
      Ellipse2D e = (Ellipse2D) shape;
      return new Ellipse2D.Double(dx + e.getX() * h, dy + e.getY() * v, e.getWidth() * h, e.getHeight() * v);
    } else if (shape instanceof Rectangle2D) {
      Rectangle2D rect = (Rectangle2D) shape;
      return new Rectangle2D.Double(dx + rect.getX() * h, dy + rect.getY() * v, rect.getWidth() * h, rect.getHeight() * v);
    } else {
      AffineTransform transform = AffineTransform.getTranslateInstance(dx, dy);
      transform.scale(h, v);
      return transform.createTransformedShape(shape);
    }
  }

  /**
   * Get the maximum distance from the start of a given line in a given direction.
   */
  public static double getExtentInDirection(Shape shape, Line2D segment) {
    double x1 = segment.getX1();
    double y1 = segment.getY1();
    double x2 = segment.getX2();
    double y2 = segment.getY2();
    double size = Point2D.distance(x1, y1, x2, y2);

    // Starting at 0 means the result is never negative, even when the whole shape lies behind the
    // line's start.
    double max = 0;
    PathIterator it = shape.getPathIterator(null);
    float[] coords = new float[6];
    while (!it.isDone()) {
      it.currentSegment(coords);
      // Projection of each segment's first coordinate onto the line, in the line's length units;
      // for a line from (0,0) to (2,0) the point (3,5) gives 3. A zero-length line divides by
      // zero.
      double d = ((coords[0] - x1) * (x2 - x1) + (coords[1] - y1) * (y2 - y1)) / size;
      max = Math.max(max, d);
      it.next();
    }

    return max;
  }

  /**
   * Get the distance between minimum and maximum distance offset from the start of a given line in a given direction.
   */
    public static double getSizeInDirection(Shape shape, Line2D segment) {
    double x1 = segment.getX1();
    double y1 = segment.getY1();
    double x2 = segment.getX2();
    double y2 = segment.getY2();
    double size = Point2D.distance(x1, y1, x2, y2);

    double max = Double.NEGATIVE_INFINITY;
    double min = Double.POSITIVE_INFINITY;
    PathIterator it = shape.getPathIterator(null);
    float[] coords = new float[6];
    while (!it.isDone()) {
      it.currentSegment(coords);
      // Only the first coordinate pair of each segment is used, so curve control points and end
      // points beyond the first count only in that position.
      double d = ((coords[0] - x1) * (x2 - x1) + (coords[1] - y1) * (y2 - y1)) / size;
      min = Math.min(min, d);
      max = Math.max(max, d);
      it.next();
    }

    // An empty path leaves max at -infinity and min at +infinity, so the result is -infinity.
    return max - min;
  }

  /**
   * Determine whether a shape is closed: rectangular shapes and areas always are; otherwise the path must
   * contain a close segment or end near its start.
   */
  public static boolean isClosed(Shape shape) {
    if (shape instanceof RectangularShape) return true;
    if (shape instanceof Area) return true;
    PathIterator path = shape.getPathIterator(null); // null = no xform
    float[] coords = new float[6];
    float[] start = null;

    while (!path.isDone()) {
      int type = path.currentSegment(coords);
      // The first segment's coordinates are copied because the coords array is overwritten by each
      // later segment.
      if(start == null) start = (float[]) coords.clone();
      if (type == PathIterator.SEG_CLOSE) return true;
      path.next();
    }
    // A path with no segments counts as closed.
    if (start == null) return true;

    // After the loop coords holds the last segment's first point; closed means it lies within half
    // a unit of the start.
    return Point2D.distance(coords[0], coords[1], start[0], start[1])<0.5;
  }

  /**
   * Get the points of the flattened outline of a shape, as a row of x values and a row of y values.
   */
  public static float[][] getPoints(Shape shape, double flatness) {
    List list = new LinkedList();
    PathIterator path = shape.getPathIterator(null, flatness);
    while (!path.isDone()) {
      float[] coords = new float[6];
      int type = path.currentSegment(coords);
      // Close segments carry no coordinates, so they are left out; the outline is closed
      // implicitly by the area formula.
      if (!(type == PathIterator.SEG_CLOSE)) list.add(coords);
      path.next();
    }
    float[][] result = new float[2][list.size()];
    int i = 0;
    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
      float[] row = (float[])iterator.next();
      result[0][i] = row[0];
      result[1][i] = row[1];
      i++;
    }

    return result;
  }

  /**
   * Get the area of a shape.
   */
  public static double getArea(Shape shape) {
    if (shape == null) return 0;
    float[][] points = getPoints(shape, .5);
    /*
     * Shoelace formula: twice the area is the sum of the cross products of consecutive points.
     */
    double area = 0;
    int N = points[0].length;
    for (int i = 0; i < N; i++) {
      // The index wraps so the last point pairs with the first, closing the polygon. With an empty
      // outline N is 0 and the loop does not run.
      int j = (i + 1) % N;
      area += points[0][i] * points[1][j];
      area -= points[1][i] * points[0][j];
    }
    // Subpaths are summed together, so holes and overlapping subpaths do not give a true area; the
    // absolute value removes dependence on winding direction.
    return Math.abs(area / 2.0);
  }

  /**
   * Compare two shapes to see if they have the same path.
   */
  public static boolean equals(Shape a, Shape b) {
    if (a == b) {
      return true;
    }
    if (a == null || b == null) {
      return false;
    }

    // Comparing bounds first rejects most different shapes without walking either path.
    if (!a.getBounds2D().equals(b.getBounds2D())) {
      return false;
    }

    PathIterator itA = a.getPathIterator(null);
    PathIterator itB = b.getPathIterator(null);

    float[] coordsA = new float[6];
    float[] coordsB = new float[6];
    while (!itA.isDone()) {
      if (itB.isDone()) {
        return false;
      }

      if (itA.currentSegment(coordsA) != itB.currentSegment(coordsB)) {
        return false;
      }

      // Whole six-element arrays are compared; unused slots keep values from earlier segments,
      // which are the same for both paths only if the earlier segments matched.
      if (!Arrays.equals(coordsB, coordsA)) {
        return false;
      }

      itA.next();
      itB.next();
    }

    if (!itB.isDone()) {
      return false;
    }

    return true;
  }

}
