package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.format.DateBaseSynchronization;
import com.qualara.vis.view.styles.Style;

import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 *  FunctionGuide creates FunctionGuideGraphics which adjust the viewing range and visualise a function.
 * 'y:' is the function which should be drawn. FunctionGuide creates FunctionGuideGraphics.
 * In case of 2D the optional parameter 'numPoints' specifies how many points are used to render the function line.
 * In case of 3D numPoints specifies how many quads will be rendered in each plane. defaults are 15 in 3D and 15 * 15 in 2D
 *
 */
public class FunctionGuide extends Guide {
  /**
   * date base synchronization instance from the root state.
   */
  private DateBaseSynchronization dateBaseSynch;
  /**
   * flag if function graphic should adjust data range.
   */
  private final boolean affectsRange;

  /**
   * creates an instance.
   *
   * @param guideItem      Identifier of this guide
   * @param name           the guide's name
   * @param dateBaseSynch  the global date base synch.
   * @param affectsRange   If this flag is set the FunctionGuideGraphic will adjust the y axis range.
   */
  public FunctionGuide(Identifier guideItem, AString name, DateBaseSynchronization dateBaseSynch, boolean affectsRange) {
    // The name is passed on, unlike FrameGuide, which passes null.
    super(guideItem, name);
    this.dateBaseSynch = dateBaseSynch;
    this.affectsRange = affectsRange;
  }

  /**
   * {@inheritDoc}
   */
  public GuideGraphic createBaseGraphic(ScaleSystemManager coordinateSystem, Cell rootCell)
          throws VisualizationException {
    // Without a "y" parameter, the expression is the identity, so the guide draws y = x.
    String expression = "x";
    if (parameters.containsKey("y")) {
      expression = (String) parameters.get("y");
    }
    Integer numPoints = null;
    if (parameters.containsKey("numPoints")) {
      // The value has already passed checkParameter, so it parses and is at least 2. That keeps
      // the 2D divisor numPoints - 1 nonzero.
      numPoints = new Integer(parameters.get("numPoints").toString());
    }
    FunctionGuideGraphic functionGuideGraphic = new FunctionGuideGraphic(
            this, coordinateSystem, rootCell, expression, numPoints, dateBaseSynch, affectsRange);
    // The graphic takes this guide's z order so it is drawn at the guide's layer.
    functionGuideGraphic.setZDrawOrder(getZOrder());
    return functionGuideGraphic;
  }

  /**
   * {@inheritDoc}
   * 2 constraints:
   * - 'numPoints' is greater or equal 2
   * - only 'numPoints', 'y' and 'coordinates' are allowed.
   */
  protected void checkParameter(String name, String value) throws BadParameterException {
    // At least 2 points are needed. compute2D divides the x range by numPoints - 1, so 1 would
    // divide by zero.
    if (name.equals("numPoints")) {
      int v = 0;
      try {
        v = Integer.parseInt(value);
      } catch (NumberFormatException e) {
        // Values that are not integers, such as "2.5" or "", are rejected here rather than later
        // in createBaseGraphic.
        throw new BadParameterException(name, value);
      }
      if (v < 2) {
        throw new BadParameterException("numPoints must be >= 2", name);
      }
    } else if (name.equals("y")) {
      // OK
    } else if (name.equals("coordinates")) {
      // OK
    } else {
      // "coordinates" is accepted here but is not read by createBaseGraphic.
      throw new BadParameterException("name", name);
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean isFixedGlyphSize() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
    // A horizontal line one unit wide, centred on the origin, with no fill glyph.
    return new Shape[]{new Line2D.Double(-0.5, 0, 0.5, 0), null};
  }

  /**
   * {@inheritDoc}
   */
  public boolean isLine() {
    return true;
  }

}
