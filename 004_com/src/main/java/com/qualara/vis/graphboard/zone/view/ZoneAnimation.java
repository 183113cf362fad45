/*
 * A horizontal zone whose model is a new ZoneAnimationModel built from the given animation
 * specification and container; drawing and moving come from Zone.
 */
package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.graphboard.zone.model.ZoneAnimationModel;
import com.qualara.vis.graphboard.zone.model.ZoneModelContainer;
import com.qualara.vis.specification.interaction.AnimationSpecification;

import java.awt.geom.Rectangle2D;

final class ZoneAnimation extends Zone<ZoneAnimationModel> {
  public ZoneAnimation(final Rectangle2D location, final AnimationSpecification aesthetic,
          ZoneModelContainer zoneModelContainer) {
    super(location, HORIZONTAL, new ZoneAnimationModel(aesthetic,
            zoneModelContainer));
  }
}
