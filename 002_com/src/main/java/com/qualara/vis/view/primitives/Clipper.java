/*
 * Clips each point array of a Boundary with the subclass's clip and merges all resulting points
 * into one new Boundary. cellBounds is the unit square widened by EPSILON on every side.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.util.PointArray;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public abstract class Clipper {
  private final static float EPSILON = 1e-6f;
  private final static float WIDTH = 1 + 2 * EPSILON;
  final static Rectangle2D cellBounds = new Rectangle2D.Float(-EPSILON, -EPSILON, WIDTH, WIDTH);

  public final Boundary clip(final Boundary bd) {
    final Boundary result = new Boundary();
    for (final Iterator i = bd.iterator(); i.hasNext();) {
      final PointArray b = (PointArray)i.next();
      result.addAll(clip(b).getPoints());
    }
    return result;
  }

  protected abstract Boundary clip(final PointArray b);
}
