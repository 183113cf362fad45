/*
 * Turns a frame guide into one FramePrimitive per cell, carrying the 'complete' flag and the
 * cell's bounds; only 3D charts get a primitive.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.view.primitives.FramePrimitive;
import com.qualara.vis.view.primitives.Primitive;

/**
 * FrameGuideGraphic creates FramePrimitives which are used to draw the frame around the graph area.
 */

public class FrameGuideGraphic extends GuideGraphic {
  private final boolean complete;


  public FrameGuideGraphic(Guide guide, ScaleSystemManager coordinateSystem, Cell cell, boolean complete) {
    super(guide, coordinateSystem, cell);
    this.complete = complete;
  }

  /**
   * {@inheritDoc}
   */
  protected Primitive createPrimitive(Cell cell) {
    if (is3D()) {
      return new FramePrimitive(getIdentifier(), complete, cell.getBounds(true));
    } else {
      // In 2D no frame primitive is made, and null is returned.
      return null;
    }
  }

  public boolean isComplete() {
    return complete;
  }


}
