/*
 * Wraps one Boundary as a path-type map shape owned by a Feature, and takes its point count,
 * points and position from that boundary.
 */
package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.MapShape;
import com.qualara.vis.map.swing.MapType;
import com.qualara.vis.map.swing.Point;
import com.qualara.vis.util.Copyright;

import java.awt.geom.Rectangle2D;
import java.util.List;

@Copyright("Copyright Example Corp.")
public class LineShape implements MapShape {
  
  private Feature owner;
  
  private Boundary boundary;
  
  public LineShape (Feature owner, Boundary boundary) {
    this.owner = owner;
    this.boundary = boundary;
  }

  public void setOwner (Feature owner) {
    this.owner = owner;
  }

  public int getPointCount () {
    return boundary.getPointCount();
  }

  public Feature getOwner () {
    return owner;
  }

  /**
   * Does nothing, so Feature.clearRegions leaves the wrapped boundary untouched.
   */
  public void delete () {
  }

  public Point getPosition () {
    return boundary.getPoints().get(0);
  }

  public List<? extends Point> getPoints() {
    return boundary.getPoints();
  }

  public Boundary getBoundary () {
    return boundary;
  }
  
  /**
   * Recomputed on every call: it starts as a zero-size rectangle at the first point and grows to
   * cover each later one, so (1,5) then (4,2) gives (1,2,3,3); with no points it returns null.
   */
  public Rectangle2D getBounds () {
    Rectangle2D bounds = null;
    for (Point point : getPoints()) {
      if (bounds == null) {
        bounds = new Rectangle2D.Double(point.getX(), point.getY(), 0, 0);
      }
      else {
        bounds.add(point.getX(), point.getY());
      }
    }
    return bounds;
  }

  public MapType getType () {
    return MapType.path;
  }

}
