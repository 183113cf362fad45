/*
 * Finds the data coordinates under a single point rather than collecting matched items. Its
 * NullFilter never matches, so drawing logs nothing. Instead, isInterested asks each
 * coordinate-system-dependent graphic for the point's coordinates and keeps the first non-null
 * result together with that graphic's identifier. getItems wraps that result as one coordinates
 * item, or returns an empty array when none was found.
 */
package com.qualara.vis.processors.picking;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.frames.CellGraphic;
import com.qualara.vis.model.graphics.frames.ContainerGraphic;
import com.qualara.vis.model.graphics.geometry.CoordinateSystemDependentGraphic;

import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.List;

class CoordinatesPickingProcessor extends InformationProcessor {
  
  private final Point2D point;
  
  /**
   * Stays null until some graphic yields coordinates; getItems uses this to choose between an
   * empty result and one item.
   */
  private Object[] coords;
  
  private Identifier identifier;
  
  CoordinatesPickingProcessor(Point2D point) {
    super(new NullFilter(), null);
    this.point = point;
    coords = null;
  }
  
  public ItemInfo[] getItems() {
    if (coords == null) {
      return new ItemInfo[0];
    }
    return new ItemInfo[] {ItemInfo.makeItemInfo(identifier, ItemInfo.COORDINATES_KEY, coords)};
  }
  
  public boolean isInterested(Graphic graphic, final List primitives) {
    if (!super.isInterested(graphic, primitives)) {
      return false;
    }
    // Once coordinates are held, no later graphic is queried, so the first successful graphic
    // decides the result.
    if (coords != null) {
      return true; // short-circuit
    }
    if (graphic instanceof CellGraphic) {
      return true; // short-circuit
    }
    if (graphic instanceof ContainerGraphic) {
      return true; // short-circuit
    }
    if (graphic instanceof CoordinateSystemDependentGraphic) {
      CoordinateSystemDependentGraphic g = (CoordinateSystemDependentGraphic)graphic;
      try {
        // coords is null on entry here, so a null return or the caught exception leaves it null
        // and the next graphic is still asked.
        coords = g.getCoordinates(point);
        if (coords != null) {
          identifier = g.getIdentifier();
        }
      } catch(NoninvertibleTransformException e) {
        // no coordinates available for this point
      }
    }
    return false;
  }
}
