/*
 * Declares a guide that draws no data of its own but a frame around the graph area. Its one
 * optional parameter, 'complete', is read from the parameter map when the graphic is built and is
 * passed on to FrameGuideGraphic.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;

import java.awt.Shape;

/**
 * FrameGuide allows to enable/disable the frame which normally is drawn around the graph area.
 */

public class FrameGuide extends Guide {
  public FrameGuide(Identifier id) {
    super(id, null);
  }


  protected void checkParameter(String name, String value) throws BadParameterException {
    // Any other parameter name is rejected. The value of 'complete' is not checked here, so a
    // value that does not parse reads as false later.
    if (!name.equals("complete")) {
      throw new BadParameterException("name", name);
    }
  }

  /**
   * {@inheritDoc}
   */
  public GuideGraphic createBaseGraphic(ScaleSystemManager coordinateSystem, Cell rootCell) {
    boolean complete = false;
    if (parameters.containsKey("complete")) {
      // Boolean.valueOf gives true only for 'true' in any letter case, so 'yes' or '1' gives
      // false.
      complete = Boolean.valueOf((String) parameters.get("complete")).booleanValue();
    }

    return new FrameGuideGraphic(this, coordinateSystem, rootCell, complete);
  }


  /**
   * {@inheritDoc}
   */
  public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
    // The first glyph slot is left empty, and the second holds a square symbol.
    return new Shape[] { null, SymbolMaker.make("square", 4, 0.0f, 1.0f) };
  }


  /**
   * {@inheritDoc}
   */
  public boolean isLine() {
    return true;
  }


  /**
   * {@inheritDoc}
   */
  public boolean isFixedGlyphSize() {
    return true;
  }
}
