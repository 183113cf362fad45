/*
 * A horizontal zone whose model is a new ZoneAddDimensionModel on the given container; drawing and
 * moving come from Zone.
 */
package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.graphboard.zone.model.ZoneAddDimensionModel;
import com.qualara.vis.graphboard.zone.model.ZoneModelContainer;

import java.awt.geom.Rectangle2D;

final class ZoneAddDimension extends Zone<ZoneAddDimensionModel> {

  public ZoneAddDimension(final Rectangle2D bounds, ZoneModelContainer zmc) {
    super(bounds, HORIZONTAL, new ZoneAddDimensionModel(zmc));
  }
}
