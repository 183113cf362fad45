/*
 * Represents a single map point as a MapShape that belongs to a Feature. The position, the
 * one-element point list and the bounds are all derived from the one DefaultPoint passed in. The
 * owner can be replaced later through setOwner, while the point itself stays fixed. delete has no
 * effect, so removing the shape leaves the point object untouched.
 */
package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.DefaultPoint;
import com.qualara.vis.map.swing.MapShape;
import com.qualara.vis.map.swing.MapType;
import com.qualara.vis.map.swing.Point;
import com.qualara.vis.util.Copyright;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Sample Vendor 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Sample Vendor.\r\n\r\n")
public class PointShape implements MapShape
{
  public PointShape(Feature owner, DefaultPoint point)
  {
    this.owner = owner;
    this.point = point;
  }

  public Feature getOwner()
  {
    return owner;
  }

  /**
   * Does nothing!
   */
  public void delete()
  {
    /* do nothing */
  }

  public void setOwner(Feature owner)
  {
    this.owner = owner;
  }

  public int getPointCount()
  {
    return 1;
  }

  public Point getPosition()
  {
    return point;
  }

  public List<? extends Point> getPoints()
  {
    // Collections.singletonList returns an immutable list, so callers cannot add or remove points
    // through it.
    return Collections.singletonList(point);
  }

  public Rectangle2D getBounds()
  {
    // The bounds have zero width and height at the point's coordinates; for example, a point at
    // (3, 4) gives the rectangle (3, 4, 0, 0).
    return new Rectangle2D.Float(point.getX(), point.getY(), 0, 0);
  }

  public MapType getType()
  {
    return MapType.point;
  }

  private Feature owner;
  private DefaultPoint point;

}
