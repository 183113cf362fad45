/*
 * Builds a rectangular guide from two corner strings per axis, mapped through the cell's x and y
 * scales into canonical coordinates. Its perimeter goes to a ShapePrimitive together with the
 * label. Unset corners default to the scale extent edges, 0 and 1, so a guide with no values
 * covers the whole cell. Categorical axes are widened so that whole categories are covered.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.primitives.ShapePrimitive;

import java.awt.geom.Rectangle2D;

public class RectangleGuideGraphic extends GuideGraphic
{
  private final String x1, x2;
  private final String y1, y2;

  public RectangleGuideGraphic(final Guide guide, final ScaleSystemManager scaleSystemManager, final Cell cell,
                               final String x1, final String y1,
                               final String x2, final String y2)
  {
    super(guide, scaleSystemManager, cell);
    setLabelCollisionHandling(LabelCollisionHandlingType.FAST, true);
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
    GUIDE_DEFAULT_Z = 0.5f;
  }

  @Override
  protected Primitive createPrimitive(final Cell cell)
  {
    Rectangle2D cellBounds = cell.getInnerBounds();
    final Identifier dataID = getIdentifier();

    final PointArray points = getRectanglePoints(cell);
    return new ShapePrimitive(dataID, points, cellBounds, label, getLabelStyle());
  }

  /**
   * Fewer than two position scales throws UnsupportedOperationException. x comes from the last
   * scale when there are more scales than output dimensions, and y comes from scales[1].
   */
  private PointArray getRectanglePoints(Cell cell)
  {
    Scale[] scales = getPositionScales(cell);
    if (scales.length < 2)
    {
      throw new UnsupportedOperationException();
    }
    int xAxisNumber = 0;
    if (scales.length > getAesthetics().getPosition().getOutputDimensions())
    {
      xAxisNumber = scales.length - 1;
    }

    Scale xScale = scales[xAxisNumber];
    Scale yScale = scales[1];

    float x1 = xScale.getTransformedCanonicalValue(this.x1, 0.0f);
    float x2 = xScale.getTransformedCanonicalValue(this.x2, 1.0f);
    float y1 = yScale.getTransformedCanonicalValue(this.y1, 0.0f);
    float y2 = yScale.getTransformedCanonicalValue(this.y2, 1.0f);

    // On categorical scales the corners lie on category centres, so half an interval is added on
    // each side to cover the whole categories, in y the same as in x.
    if (xScale.isCategorical())
    {
      // Example: an interval width of 0.2 turns corners at 0.3 and 0.7 into 0.2 and 0.8.
      float halfCategoryWidth = xScale.getFullIntervalWidth() / 2.0f;
      x1 -= halfCategoryWidth;
      x2 += halfCategoryWidth;
    }
    if (yScale.isCategorical())
    {
      float halfCategoryHeight = yScale.getFullIntervalWidth() / 2.0f;
      y1 -= halfCategoryHeight;
      y2 += halfCategoryHeight;
    }

    // The origin is the first corner, and the size is its difference to the second corner.
    return ShapePrimitive.makePointsAroundPerimeter(new float[] { x1, y1 }, new float[] { x2 - x1, y2 - y1 });
  }

  @Override
  public void setLabel(final AString label, final Identifier labelIdentifier)
  {
    super.setLabel(label, labelIdentifier);
    this.label = label;
    this.labelIdentifier = labelIdentifier;
  }

}
