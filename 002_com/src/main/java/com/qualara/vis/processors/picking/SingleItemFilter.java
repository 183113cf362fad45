/*
 * Matches any item whose id equals the given id, whatever the shape. It accepts every graphic and
 * never reports a subpart.
 */
package com.qualara.vis.processors.picking;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.processors.DrawableText;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class SingleItemFilter implements InformationProcessorFilter {

  private static final SubPartInfo SUB_PART_INFO = new SubPartInfo(-1, -1);
  private final String id;
  
  

  
  public SingleItemFilter(String id) {
    this.id = id;
  }
  
  public boolean matches(ItemInfo info, Shape shape) {
    // id must be non-null, since it is the receiver of equals. A null info simply fails the match.
    return info != null && id.equals(info.getId());
  }

  public SubPartInfo getSubPartInfo(ItemInfo info, DrawableText layout, AffineTransform transform) {
    return SUB_PART_INFO;
  }
  

  public boolean isInterested(Graphic graphic, List internalLayers, Rectangle2D viewRect) {
    return true;
  }

}
