/*
 * A horizontal zone for an aesthetic, with two ways to build its model: from an existing aesthetic
 * specification plus the model container, or from only an aesthetic type plus the zone controller.
 * Both pass the classification through, and all drawing and moving are inherited from Zone.
 */
package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.graphboard.zone.model.AestheticClassification;
import com.qualara.vis.graphboard.zone.model.ZoneAestheticModel;
import com.qualara.vis.graphboard.zone.model.ZoneModelContainer;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;

import java.awt.geom.Rectangle2D;

final class ZoneAesthetic extends Zone<ZoneAestheticModel> {
  public ZoneAesthetic(final Rectangle2D location, final AestheticSpecification aesthetic,
          AestheticClassification classification,
          ZoneModelContainer zoneModelContainer) {
    super(location, HORIZONTAL, new ZoneAestheticModel(aesthetic, classification,
            zoneModelContainer));
  }

  ZoneAesthetic(final Rectangle2D location, final AestheticType aestheticType,
          AestheticClassification classification, ZoneController zoneController) {
    super(location, HORIZONTAL, new ZoneAestheticModel(aestheticType, classification, zoneController));
  }

}
