/*
 * Places a labelled point guide at a position given by x, y and, in 3D, z strings, mapped through
 * the cell's position scales into canonical coordinates. Any coordinate that is unset or cannot be
 * read lands at the centre, 0.5. Each call yields a single LabeledPointPrimitive bounded by the
 * cell's inner bounds.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.primitives.LabeledPointPrimitive;
import com.qualara.vis.view.primitives.Primitive;

public class PointGuideGraphic extends GuideGraphic
{
  private final String x, y, z;

  public PointGuideGraphic(final Guide guide, final ScaleSystemManager scaleSystemManager, final Cell cell, final String x, final String y, final String z)
  {
    super(guide, scaleSystemManager, cell);
    setLabelCollisionHandling(LabelCollisionHandlingType.FAST, true);
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  protected Primitive createPrimitive(final Cell cell)
  {
    Scale[] scales = getPositionScales(cell);
    // x comes from the last scale when there are more scales than the position's output
    // dimensions; y always comes from scales[1].
    int xAxisNumber = 0;
    if (scales.length > getAesthetics().getPosition().getOutputDimensions())
    {
      xAxisNumber = scales.length - 1;
    }

    Scale xScale = scales[xAxisNumber];
    Scale yScale = scales[1];


    float transformCanonicalValueX = getTransformedCanonicalValue(xScale, x, 0.5f);
    float transformCanonicalValueY = getTransformedCanonicalValue(yScale, y, 0.5f);

    PointArray path;

    if (is3D())
    {
      // 3D needs a third position scale. After the nudge below, a centred point has a depth of
      // 0.501.
      float transformCanonicalValueZ = getTransformedCanonicalValue(scales[2], z, 0.5f);

      // Nudge the depth so the point does not lie exactly in the plane of a slice.
      transformCanonicalValueZ += 0.001f;

      path = new PointArray(new float[][]
              { { transformCanonicalValueX },
                { transformCanonicalValueY },
                { transformCanonicalValueZ } });
    }
    else
    {
      path = new PointArray(new float[][]
              { { transformCanonicalValueX },
                { transformCanonicalValueY } });
    }
    return new LabeledPointPrimitive(getIdentifier(), path, label, labelIdentifier, getLabelStyle(), cell.getInnerBounds());
  }

  /**
   * A null value returns the default without logging. A string the scale maps to NaN logs a
   * warning and returns the default.
   */
  private float getTransformedCanonicalValue(Scale scale, String value, float defaultVal)
  {
    if (value == null)
    {
      return defaultVal;
    }
    else
    {
      final Object o = scale.transformStringValue(value);
      final float transformCanonicalValue = scale.toCanonicalCoordinates(o);
      if (Double.isNaN(transformCanonicalValue))
      {
        Log.warning("Could not parse reference line value '" + value + "'");
        return defaultVal;
      }
      else
      {
        return transformCanonicalValue;
      }
    }
  }

  @Override
  public void setLabel(final AString label, final Identifier labelIdentifier)
  {
    this.label = label;
    this.labelIdentifier = labelIdentifier;
  }

}
