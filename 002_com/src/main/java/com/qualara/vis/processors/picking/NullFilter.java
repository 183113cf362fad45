/*
 * Filter that rejects everything: no item matches and no graphic is of interest. It serves
 * CoordinatesPickingProcessor, which gathers its data in isInterested instead.
 */
package com.qualara.vis.processors.picking;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.processors.DrawableText;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class NullFilter implements InformationProcessorFilter {

  public boolean matches(ItemInfo info, Shape shape) {
    return false;
  }

  public SubPartInfo getSubPartInfo(ItemInfo info, DrawableText layout, AffineTransform transform) {
    // Null is never read by drawInternal, which asks for subpart info only after a match, and that
    // never happens here.
    return null;
  }

  public boolean isInterested(Graphic graphic, List internalLayers, Rectangle2D viewRect) {
    return false;
  }

}
