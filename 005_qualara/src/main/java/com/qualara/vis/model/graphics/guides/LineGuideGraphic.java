/*
 * Turns a reference line given by up to two string end points (x, y, and z for 3D) into a drawable
 * path, and widens the cell scales so the line falls inside them. During scale setup, addScalesTo
 * parses the raw strings as numbers in data units: it widens x for a vertical line and y
 * otherwise. Later, createPrimitive maps the same strings through each cell's position scales into
 * canonical coordinates. In 2D the line is then clipped to the scale extents. Unset ends fall back
 * to 0 or 1 in canonical units, and a line with no values at all becomes a centred vertical line.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.scales.ScaleSystemModifier;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.StringUtilities;
import com.qualara.vis.view.primitives.PathPrimitive;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.renderers.LabelingRenderer;
import com.qualara.vis.view.renderers.Renderer;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The six end-point strings stay unparsed; each cell reads them against its own scales, and a null
 * marks that end as unset.
 */
public class LineGuideGraphic extends GuideGraphic implements ScaleSystemModifier
{
  private final String x1, x2;
  private final String y1, y2;
  private final String z1, z2;

  /**
   * Sets fast label collision handling. The graphic registers itself with the scale system manager
   * only when added is true.
   */
  public LineGuideGraphic(final Guide guide, final ScaleSystemManager scaleSystemManager, final Cell cell, final String x1, final String y1, final String z1, final String x2, final String y2, final String z2,  boolean added)
  {
    super(guide, scaleSystemManager, cell);
    setLabelCollisionHandling(LabelCollisionHandlingType.FAST, true);
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
    this.z1 = z1;
    this.z2 = z2;
    if (added)
    {
      scaleSystemManager.addGraphic(this);
    }
  }

  @Override
  protected Primitive createPrimitive(final Cell cell) throws VisualizationInternalException
  {
    // Scales come from the given cell, so the same guide can map to different coordinates in each
    // facet cell.
    Scale[] scales = getPositionScales(cell);
    PointArray path = compute(scales);

    final GuideGeometryTable geometry = new GuideGeometryTable(path, scales);

    Renderer[] labelRenderers;
    // With no label an empty renderer array is passed rather than null.
    if (label == null) labelRenderers = new Renderer[0];
    else
    {
      final Renderer renderer = LabelingRenderer.getConstantLabel(label, 0, getLabelStyle(), false, null);
      labelRenderers = new Renderer[]{ renderer };
    }

    final Identifier identifier = getIdentifier();
    final Rectangle2D bounds = cell.getInnerBounds();
    final PathPrimitive primitive = new PathPrimitive(identifier, geometry, labelRenderers, bounds, null, false, false, false, false, null, true);

    return primitive;
  }


  /**
   * Returns the visible segment as a PointArray with one row per dimension and two columns, or an
   * empty 0 by 0 array when the line misses the scale extent. 3D graphs go to compute3D instead.
   */
  PointArray compute(Scale[] scales)
  {
    if (is3D()) return compute3D(scales);
    int xAxisNumber = 0;
    // When there are more scales than the position's output dimensions, x is read from the scale
    // whose index equals that dimension count.
    if (scales.length > getAesthetics().getPosition().getOutputDimensions())
    {
      xAxisNumber = getAesthetics().getPosition().getOutputDimensions();
    }
    Scale xScale = scales[xAxisNumber];
    // Extent of each axis in canonical units. It is used both to clip the line and as the span of
    // vertical and horizontal lines.
    float xScaleMin = xScale.getTransformedCanonicalValue(xScale.getRange().getMin());
    float xScaleMax = xScale.getTransformedCanonicalValue(xScale.getRange().getMax());
    Scale yScale = null;
    float yScaleMin = 0;
    // With a single scale, y keeps the unit extent 0 to 1.
    float yScaleMax = 1;

    if (scales.length > 1)
    {
      yScale = scales[1];
      // A user-inverted y scale swaps the ends, so yScaleMin can exceed yScaleMax. The horizontal
      // case takes min and max to cope with this.
      if (yScale.getUserInvert())
      {
        yScaleMax = yScale.getTransformedCanonicalValue(yScale.getRange().getMin());
        yScaleMin = yScale.getTransformedCanonicalValue(yScale.getRange().getMax());
      }
      else
      {
        yScaleMin = yScale.getTransformedCanonicalValue(yScale.getRange().getMin());
        yScaleMax = yScale.getTransformedCanonicalValue(yScale.getRange().getMax());
      }
    }
    float x1, x2, y1, y2;

    if (this.x1 == null && this.x2 == null && this.y1 == null && this.y2 == null)
    {
      // No values given: create a default vertical line in the middle.
      x1 = x2 = 0.5f;
      y1 = 0.0f;
      y2 = 1.0f;
    }
    else
    {
      // Each unset end falls back to 0 or 1. A string the scale cannot read becomes NaN.
      x1 = this.x1 == null ? 0 : xScale.getTransformedCanonicalValue(this.x1, Float.NaN);
      x2 = this.x2 == null ? 1 : xScale.getTransformedCanonicalValue(this.x2, Float.NaN);
      if (yScale == null)
      {
        y1 = 0;
        y2 = 1;
      }
      else
      {
        y1 = this.y1 == null ? 0 : yScale.getTransformedCanonicalValue(this.y1, Float.NaN);
        y2 = this.y2 == null ? 1 : yScale.getTransformedCanonicalValue(this.y2, Float.NaN);
      }
    }

    float[][] plotCoords = null;
    // Equal x gives a vertical line drawn over the full y extent. It is drawn only when x lies
    // within the x extent; otherwise plotCoords stays null and nothing is drawn.
    if (x1 == x2)
    {
      float xMax = Math.max(xScaleMax, xScaleMin);
      float xMin = Math.min(xScaleMax, xScaleMin);
      if (x1 <= xMax && x1 >= xMin)
    {
      plotCoords = new float[][]{{x1, x2}, {yScaleMin, yScaleMax}};
    }
    }
    else if (y1 == y2)
    {
      float yMax = Math.max(yScaleMax, yScaleMin);
      float yMin = Math.min(yScaleMax, yScaleMin);
      if (y1 <= yMax && y1 >= yMin) plotCoords = new float[][]{{xScaleMin, xScaleMax}, {y1, y2}};
    }
    else
    {
      // For a diagonal line, y = m x + b is intersected with the four edges of the extent. A
      // HashSet of Point2D.Double merges equal hits, such as a line through a corner that meets
      // two edges at the same point.
      Set<Point2D> points = new HashSet<>();

      double m = (y2 - y1) / (x2 - x1);
      double b = y2 - m * x2;

      // Example with extent 0 to 1 on both axes and ends (0,0) and (1,2): m is 2 and b is 0. The
      // left edge gives (0,0) and the right edge's y of 2 is outside. The bottom edge gives (0,0)
      // again and the top edge gives (0.5,1), leaving the segment from (0,0) to (0.5,1).
      double y = m * xScaleMin + b;
      if (y <= yScaleMax && y >= yScaleMin) points.add(new Point2D.Double(xScaleMin, y));
      y = m * xScaleMax + b;
      if (y <= yScaleMax && y >= yScaleMin) points.add(new Point2D.Double(xScaleMax, y));
      double x = (yScaleMin - b) / m;
      if (x <= xScaleMax && x >= xScaleMin) points.add(new Point2D.Double(x, yScaleMin));
      x = (yScaleMax - b) / m;
      if (x <= xScaleMax && x >= xScaleMin) points.add(new Point2D.Double(x, yScaleMax));

      // Fewer than two hits means the line misses the extent. Otherwise p1 is the first point in
      // hash order and p2 is the hit farthest from it, so the segment covers the whole visible
      // part.
      if (points.size() > 1)
      {
        Iterator i = points.iterator();
        Point2D p1 = (Point2D) i.next();
        Point2D p2 = (Point2D) i.next();
        while (i.hasNext())
        {
          Point2D p3 = (Point2D) i.next();
          if (p1.distance(p3) > p1.distance(p2)) p2 = p3;
        }

        plotCoords = new float[][]
          { { (float) p1.getX(), (float) p2.getX()}, {(float) p1.getY(), (float) p2.getY()}};
      }
    }

    if (plotCoords == null) return new PointArray(0, 0);

    // Extra dimensions are added only when the x ends differ by more than 0.000001. Each such
    // dimension runs from its minimum at the first end to its maximum at the second.
    if (scales.length > 2 && Math.abs(plotCoords[0][0] - plotCoords[0][1]) > 0.000001)
    {
      // the end points differ in x: span the remaining dimensions over their full range
      PointArray result = new PointArray(scales.length, 2);
      result.set(0, 0, plotCoords[0][0]);
      result.set(0, 1, plotCoords[0][1]);
      result.set(1, 0, plotCoords[1][0]);
      result.set(1, 1, plotCoords[1][1]);

      for (int i = 2; i < scales.length; i++)
      {
        Scale scale = scales[i];
        result.set(i, 0, scale.getTransformedCanonicalValue(scale.getRange().getMin()));
        result.set(i, 1, scale.getTransformedCanonicalValue(scale.getRange().getMax()));
      }
      return result;
    }
    else
    {
      // In every other case only the x and y rows are returned, even when more scales exist.
      return new PointArray(plotCoords);
    }
  }

  /**
   * Builds a two-column path from the start and end points, each mapped by getPoint, with no
   * clipping. Unset x and y ends default to 0 and 1, and z defaults to 0 and 1. Under oblique
   * coordinates, an unset z becomes 0.5 and a set z is parsed as a fraction that serves as the
   * fallback if the scale cannot read it.
   */
  PointArray compute3D(Scale[] scales)
  {
    float z1Value = 0;
    float z2Value = 1;
    if (isOblique())
    {
      z1Value = parseValueWithinRangeForOblique(z1);
      z2Value = parseValueWithinRangeForOblique(z2);
    }
    PointArray point0 = getPoint(x1, 0f, y1, 0f, z1, z1Value, scales);
    PointArray point1 = getPoint(x2, 1f, y2, 1f, z2, z2Value, scales);

    if (point0 == null || point1 == null)
    {
      return new PointArray(0, 0);
    }
    if (point0.length() != point1.length())
    {
      return new PointArray(0, 0);
    }

    float[][] values = new float[point0.dimensionCount()][2];
    for (int i = 0; i < point0.dimensionCount(); ++i)
    {
      values[i][0] = point0.get(i, 0);
      values[i][1] = point1.get(i, 0);
    }

    return new PointArray(values);
  }

  /**
   * Both null and values outside 0 to 1 give 0.5, the latter with a warning; for example, "1.5"
   * yields 0.5. A non-numeric string makes Float.parseFloat throw NumberFormatException.
   */
  private float parseValueWithinRangeForOblique(String str)
  {
    float result;
    if (str == null)
    {
      result = 0.5f;
    }
    else
    {
      result = Float.parseFloat(str);

      if (0f <= result && result <= 1f)
      {
      }
      else
      {
        Log.warning("Z value is out of range (0-1) for Oblique");
        result = 0.5f;
      }
    }
    return result;
  }

  /**
   * The identifier must be a LineGuideSpecification. When the guide has its own coordinates, they
   * alone decide the answer. Otherwise any oblique coordinate under any of the enclosing graph's
   * coordinate specifications makes this true.
   */
  private boolean isOblique()
  {
    final LineGuideSpecification spec = (LineGuideSpecification) getIdentifier();
    CoordinatesSpecification coordinatesSpecification = spec.getCoordinates();
    if (coordinatesSpecification != null)
    {
      ObliqueCoordinateSpecification[] obliqueCoordinateSpecifications = coordinatesSpecification.findDescendantsOfType(ObliqueCoordinateSpecification.class);
      return 0 < obliqueCoordinateSpecifications.length;
    }

    GraphSpecification graph = spec.findAncestorOfType(GraphSpecification.class);
    for (CoordinatesSpecification coordSpec : graph.getCoordinatesSpecifications())
    {
      ObliqueCoordinateSpecification[] sp = coordSpec.findDescendantsOfType(ObliqueCoordinateSpecification.class);
      if (0 < sp.length) return true;
    }

    return false;
  }

  /**
   * Maps one end point to a single-column PointArray. x comes from the last scale when there are
   * more scales than output dimensions, and y always comes from scales[1]. In 3D, z comes from
   * scales[2], or is 0.5 when only two scales exist.
   */
  private PointArray getPoint(String x, float defaultX, String y, float defaultY, String z, float defaultZ, Scale[] scales)
  {
    int xAxisNumber = 0;
    if (scales.length > getAesthetics().getPosition().getOutputDimensions())
    {
      xAxisNumber = scales.length - 1;
    }

    Scale xScale = scales[xAxisNumber];
    Scale yScale = scales[1];

    float transformCanonicalValueX = getTransformedCanonicalValue(xScale, x, defaultX);
    float transformCanonicalValueY = getTransformedCanonicalValue(yScale, y, defaultY);

    if (is3D())
    {
      float transformCanonicalValueZ = scales.length > 2 ? getTransformedCanonicalValue(scales[2], z, defaultZ) : 0.5f;

      // Nudge the depth so the line does not lie exactly in the plane of a slice.
      transformCanonicalValueZ += 0.001f;

      return new PointArray(new float[][]
          { { transformCanonicalValueX },
            { transformCanonicalValueY },
            { transformCanonicalValueZ }});
    }
    else
    {
      return new PointArray(new float[][]
          { { transformCanonicalValueX },
            { transformCanonicalValueY }});
    }

  }



  /**
   * A null value gives the default silently. A value the scale maps to NaN logs a warning and also
   * gives the default, so an unreadable end moves to the extent edge instead of spoiling the path.
   */
  private float getTransformedCanonicalValue(Scale scale, String value, float defaultValue)
  {
    if (value == null) return defaultValue;

    Object o = scale.transformStringValue(value);
    float f = scale.toCanonicalCoordinates(o);

    if (Double.isNaN(f))
    {
      Log.warning("Could not parse reference line value '" + value + "'");
      return defaultValue;
    }
    else
    {
      return f;
    }
  }



  @Override
  public void setLabel(final AString label, final Identifier labelIdentifier)
  {
    this.label = label;
    this.labelIdentifier = labelIdentifier;
  }

  @Override
  public void addScalesTo() throws VisualizationException
  {
    Iterator iterator = root.getLeafIterator();
    while (iterator.hasNext())
    {
      final Cell cell = (Cell) iterator.next();
      final Scale[] scales = getPositionScales(cell);

      final PositionAesthetic position = getAesthetics().getPosition();
      if (x1 != null && x1.equals(x2)) // Vertical line; only expand x scale.
      {
        // A zero-width range at the value makes the x scale include it; the position's first
        // sharing setting is passed along with it.
        double value = StringUtilities.parseDouble(x1);
        final Range range = new Range(value, value);
        getScaleSystemManager().get(cell).expandXRange(range, position.getSharing()[0]);
      }
      else if (y1 != null && y1.equals(y2)) // Horizontal line; only expand y scale.
      {
        double value = StringUtilities.parseDouble(y1);
        final Range range = new Range(value, value);
        getScaleSystemManager().get(cell).expandYRange(range, position.getSharing()[1]);
      }
      else  // Diagonal line; expand y.
      {
        expandRangeForDiagonal(scales, position, cell);
      }
    }
  }

  /**
   * Evaluates the line through the raw end points at the x scale's current minimum and maximum,
   * then widens y to cover both results. It uses the x range as it stands when called. Example:
   * ends (0,0) and (10,20) over an x range of 0 to 5 give m 2 and b 0, so y spans 0 to 10.
   */
  private void expandRangeForDiagonal(final Scale[] scales, final PositionAesthetic position, final Cell cell) throws VisualizationException
  {
    int xAxisNumber = 0;
    if (scales.length > getAesthetics().getPosition().getOutputDimensions())
    {
      xAxisNumber = scales.length - 1;
    }

    if (scales.length == xAxisNumber - 1) return;

    Scale scale = scales[xAxisNumber];
    double min = scale.getRange().getMin();
    double max = scale.getRange().getMax();

    // A missing end point leaves the range as it is.
    if (x1 == null || x2 == null || y1 == null || y2 == null) return;
    float f1 = StringUtilities.parseFloat(y1);
    float f2 = StringUtilities.parseFloat(y2);
    float g1 = StringUtilities.parseFloat(x1);
    float g2 = StringUtilities.parseFloat(x2);

    double m = (f2 - f1) / (g2 - g1);
    double b = f2 - m * g2;

    // These locals hide the y1 and y2 fields for the rest of the method.
    double y1 = m * min + b;
    double y2 = m * max + b;

    // A negative slope makes y at the x minimum the larger value, so min and max restore the
    // order.
    double yMin = Math.min(y2, y1);
    double yMax = Math.max(y2, y1);

    final Range range = new Range(yMin, yMax);

    getScaleSystemManager().get(cell).expandYRange(range, position.getSharing()[1]);
  }

  @Override
  public void addAreasTo() throws VisualizationException
  {
    // Needs no areas.
  }


  @Override
  public boolean needsAreas()
  {
    return false;
  }

  @Override
  public boolean[] getCoordinateDimensionNested() throws VisualizationException
  {
    return null;
  }
}
