/*
 * Evaluates a user expression y = f(x), or y = f(x, z) in 3D, with the parser library and turns
 * the samples into a line path in 2D or a triangle mesh in 3D. The constructor parses the
 * expression once into an Executer, which every later computeY call reuses. When built with
 * affectsRange, the graphic registers with the scale system manager, and addScalesTo widens each
 * cell's y range to the sampled values. The range methods and the drawing methods sample x and z
 * with the same formulas, so the drawn y values are the ones the range was widened to.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.parser.ExecException;
import com.qualara.parser.Executer;
import com.qualara.parser.ParseTree;
import com.qualara.parser.Parser;
import com.qualara.parser.Syntax;
import com.qualara.parser.SyntaxDefault;
import com.qualara.parser.SyntaxException;
import com.qualara.vis.Identifier;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.scales.ScaleSystemModifier;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.DateBaseSynchronization;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.primitives.PathPrimitive;
import com.qualara.vis.view.primitives.Polygon3DPrimitive;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.renderers.LabelingRenderer;
import com.qualara.vis.view.renderers.Renderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * FunctionGuideGraphic computes a PathPrimitive(2D) or Polygon3DPrimitive(3D) from the given expression which is
 * executed by the parser.
 *
 */
public class FunctionGuideGraphic extends GuideGraphic implements ScaleSystemModifier {
  /**
   * Null means the default from getNumPoints is used.
   */
  private final Integer numPoints;
  /**
   * A shared boxed zero for the result slot and for variable slots the evaluation does not use.
   */
  private final Double ZERO = new Double(0);
  private Executer executer;

  /**
   * Parses the expression as 'result = 0*x+expression' over the variables x, y and z.
   *
   * @throws com.qualara.vis.exception.VisualizationException if the expression cannot be parsed.
   */
  public FunctionGuideGraphic(Guide guide, ScaleSystemManager coordinateSystem, Cell cell,
                              String expression, Integer numPoints, DateBaseSynchronization dateBaseSynch, boolean affectsRange)
          throws VisualizationException {
    super(guide, coordinateSystem, cell);
    setLabelCollisionHandling(LabelCollisionHandlingType.FAST, true);
    // The order matters: computeY fills its data array as result, x, y, z to match these names.
    final String[] variableNameArray = {"result", "x", "y", "z"};

    Syntax syntax = new SyntaxDefault();
    syntax.setLocale(Locale.US);
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    Format visFormat = new Format(dateBaseSynch, Locale.US);
    // The date that value 0 maps to under the date base becomes the parser's base date, written in
    // the pattern above; when doubleToDate returns null, the syntax keeps its own setting.
    Date date = visFormat.doubleToDate(0);
    try {
      if (date != null) {
        syntax.setBaseDate(format.format(date));
      }
    } catch (ExecException e) {
      // A failure to set the base date becomes an unchecked exception with no message.
      throw new IllegalStateException();
    }
    syntax.setVariableNames(variableNameArray);
    Parser parser = Parser.getInstance(syntax);
    try {
      // The 0*x term adds nothing to the value. The result variable receives the expression's
      // value, which computeY reads back from slot 0. A parse error becomes a
      // BadParameterException naming the expression.
      ParseTree parseTree = parser.run("result = 0*x+" + expression);
      executer = new Executer(parseTree, syntax);
    } catch (SyntaxException e) {
      throw new BadParameterException("expression", expression, "FunctionGuideSpecification", e);
    }
    this.numPoints = numPoints;

    // Only with affectsRange is the graphic handed to the scale system manager, whose y ranges
    // addScalesTo widens.
    if (affectsRange) {
      coordinateSystem.addGraphic(this);
    }
  }

  /**
   * Sets the label as given.
   *
   * @param label  the label text.
   * @param labelIdentifier  the label's identifier.
   */
  public void setLabel(AString label, Identifier labelIdentifier) {
    this.label = label;
    this.labelIdentifier = labelIdentifier;
  }

  /**
   * {@inheritDoc}
   */
  public void addScalesTo() throws VisualizationException {
    Iterator it = root.getRecursiveCellIterator(true);
    while (it.hasNext()) {
      Cell cell = (Cell) it.next();
      // Each cell is sampled against its own position scales, so different cells can get different
      // y ranges.
      Scale[] scales = getPositionScales(cell);
      Range result;
      if (is3D()) {
        result = compute3DRange(scales);
      } else {
        result = compute2DRange(scales);
      }
      // Infinite bounds are replaced by NaN on that side only, and the finite side is kept.
      if (Double.isInfinite(result.getMin())) result = new Range(Double.NaN, result.getMax());
      if (Double.isInfinite(result.getMax())) result = new Range(result.getMin(), Double.NaN);
      PositionAesthetic position = getAesthetics().getPosition();
      getScaleSystemManager().get(cell).expandYRange(result, position.getSharing()[1]);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void addAreasTo() throws VisualizationException {

  }

  /**
   * {@inheritDoc}
   *
   */
  public boolean[] getCoordinateDimensionNested() throws VisualizationException {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public boolean needsAreas() {
    // No areas are needed, which matches the empty addAreasTo.
    return false;
  }

  /**
   * {@inheritDoc}
   */
  protected Primitive createPrimitive(Cell cell) throws VisualizationInternalException {
    Scale[] scales = getPositionScales(cell);
    Renderer[] renderers;
    // Without a label, no renderers are attached; otherwise a single constant-label renderer is
    // built with the label style.
    if (label == null) {
      renderers = new Renderer[0];
    } else {
      renderers = new Renderer[]{LabelingRenderer.getConstantLabel(label, 0, getLabelStyle(), false, null)};
    }
    if (is3D()) {
      PointArray[] points = compute3DPolygons(scales);
      // Every triangle gets the same case, and the geometry table is built from the first triangle
      // only.
      Cases cases = Cases.makeAllIdentical(points.length, new int[0]);
      GeometryTable geometry = new GuideGeometryTable(points[0], scales);
      return new Polygon3DPrimitive(getIdentifier(), cases, points, renderers,
              geometry, cell.getBounds(true));
    } else {
      PointArray points = compute2D(scales);
      GeometryTable geometry = new GuideGeometryTable(points, scales);
      return new PathPrimitive(getIdentifier(), geometry, renderers, cell.getBounds(true),
              null, false, false, false, false, null);
    }
  }

  /**
   * Samples getNumPoints() evenly spaced x values from the x scale's minimum to its maximum, both
   * ends included; for example, 3 points over 0..10 give x = 0, 5, 10. Each (x, y) is mapped
   * through transformValue and then toCanonicalCoordinates. The step divides by n - 1, so at least
   * 2 points are needed, which FunctionGuide.checkParameter enforces.
   */
  PointArray compute2D(Scale[] scales) {
    int xScaleIndex = 0;
    // When there are more scales than output dimensions, the x scale is the last one; y always
    // comes from scales[1].
    if (scales.length > getAesthetics().getPosition().getOutputDimensions()) {
      xScaleIndex = scales.length - 1;
    }
    Scale xscale = scales[xScaleIndex];
    Scale yscale = scales[1];
    double xmin = xscale.getRange().getMin();
    double xrange = xscale.getRange().getRange();
    PointArray result = new PointArray(getAesthetics().getPosition().getOutputDimensions(), getNumPoints());
    for (int i = 0; i < getNumPoints(); i++) {
      double x = xmin + i * xrange / (getNumPoints() - 1);
      double y = computeY(new Double(x));
      result.set(0, i, xscale.toCanonicalCoordinates(xscale.transformValue(x)));
      result.set(1, i, yscale.toCanonicalCoordinates(yscale.transformValue(y)));
    }
    return result;
  }

  /**
   * Uses the same x samples as compute2D. It starts from Range.EMPTY and unions in each computed
   * y.
   */
  private Range compute2DRange(Scale[] scales) {
    Range result = Range.EMPTY;
    int xScaleIndex = 0;
    if (scales.length > getAesthetics().getPosition().getOutputDimensions()) {
      xScaleIndex = scales.length - 1;
    }
    Scale xscale = scales[xScaleIndex];
    double xmin = xscale.getRange().getMin();
    double xrange = xscale.getRange().getRange();
    for (int i = 0; i < getNumPoints(); i++) {
      double x = xmin + i * xrange / (getNumPoints() - 1);
      double y = computeY(new Double(x));
      result = result.union(y);
    }
    return result;
  }

  /**
   * Builds a regular grid of (n+1) by (n+1) vertices over the x and z scale ranges, with n =
   * getNumPoints(), and splits each of its n*n cells into two triangles, giving 2n² PointArrays.
   * With the default n = 15, that is 256 vertices and 450 triangles. The scales must be ordered x,
   * y, z.
   */
  @SuppressWarnings({"OverlyLongMethod"})
  PointArray[] compute3DPolygons(Scale[] scales) {
    Scale xscale = scales[0];
    Scale yscale = scales[1];
    Scale zscale = scales[2];
    double xmin = xscale.getRange().getMin();
    double xrange = xscale.getRange().getRange();
    double zmin = zscale.getRange().getMin();
    double zrange = zscale.getRange().getRange();

    // mesh[i][j] holds the canonical x, y, z of the vertex that is i steps along x and j steps
    // along z.
    float[][][] mesh = new float[getNumPoints() + 1][getNumPoints() + 1][3];
    for (int i = 0; i <= getNumPoints(); i++) {
      // Here the step divides by n, not n - 1, because each axis has n + 1 vertices; for example,
      // n = 10 over 0..10 gives x = 0, 1, ..., 10.
      double x = xmin + i * xrange / getNumPoints();
      for (int j = 0; j <= getNumPoints(); j++) {
        double z = zmin + j * zrange / getNumPoints();
        double y = computeY(new Double(x), new Double(z));
        mesh[i][j][0] = xscale.toCanonicalCoordinates(xscale.transformValue(x));
        mesh[i][j][1] = yscale.toCanonicalCoordinates(yscale.transformValue(y));
        mesh[i][j][2] = zscale.toCanonicalCoordinates(zscale.transformValue(z));
      }
    }

    PointArray[] result = new PointArray[2 * getNumPoints() * getNumPoints()];
    int n = 0;
    for (int i = 0; i < getNumPoints(); i++) {
      for (int j = 0; j < getNumPoints(); j++) {
        // Each PointArray takes one row per dimension and one column per vertex. Both triangles
        // follow the cycle (i,j), (i,j+1), (i+1,j+1), (i+1,j), so they share one winding and
        // together cover the cell, split along its (i,j) to (i+1,j+1) diagonal.
        float[][] tri1 = new float[][]{{mesh[i][j][0], mesh[i][j + 1][0], mesh[i + 1][j + 1][0]},
                                       {mesh[i][j][1], mesh[i][j + 1][1], mesh[i + 1][j + 1][1]},
                                       {mesh[i][j][2], mesh[i][j + 1][2], mesh[i + 1][j + 1][2]}};
        float[][] tri2 = new float[][]{{mesh[i + 1][j + 1][0], mesh[i + 1][j][0], mesh[i][j][0]},
                                       {mesh[i + 1][j + 1][1], mesh[i + 1][j][1], mesh[i][j][1]},
                                       {mesh[i + 1][j + 1][2], mesh[i + 1][j][2], mesh[i][j][2]}};
        result[n++] = new PointArray(tri1);
        result[n++] = new PointArray(tri2);
      }
    }
    return result;
  }

  /**
   * Samples the same grid as compute3DPolygons, so the returned range contains the y of every mesh
   * vertex.
   */
  private Range compute3DRange(Scale[] scales) {
    Range result = Range.EMPTY;

    Scale xscale = scales[0];
    Scale zscale = scales[2];
    double xmin = xscale.getRange().getMin();
    double xrange = xscale.getRange().getRange();
    double zmin = zscale.getRange().getMin();
    double zrange = zscale.getRange().getRange();

    for (int i = 0; i <= getNumPoints(); i++) {
      double x = xmin + i * xrange / getNumPoints();
      for (int j = 0; j <= getNumPoints(); j++) {
        double z = zmin + j * zrange / getNumPoints();
        double y = computeY(new Double(x), new Double(z));
        result = result.union(y);
      }
    }
    return result;
  }

  /**
   * Compute y for x in two dimensional case.
   *
   * @param xValue the x value.
   * @return Executed y.
   */
  double computeY(Double xValue) {
    try {
      // The slots follow the variable names result, x, y, z; in 2D, y and z get zero.
      Object[] dataArray = {ZERO, xValue, ZERO, ZERO};
      Object[] parseResult = executer.run(dataArray);
      return ((Double) parseResult[0]).doubleValue();
    } catch (Exception e) {
      // could be div by zero etc: expected.
      Log.warning("FunctionGuideGraphic", "computeY", e.getMessage());
      // Any evaluation failure is logged and gives NaN, so one bad sample does not stop the whole
      // curve or range.
      return Double.NaN;
    }
  }

  /**
   * Compute 'y' for given 'x' and 'z'.
   *
   * @param xValue the x value.
   * @param zValue the z value.
   * @return Executed y.
   */
  double computeY(Double xValue, Double zValue) {
    try {
      // Both the y and z variables receive the z value, so an expression may name the depth axis
      // either way; test3DCompute checks 'y * x + 1' against 'x * z + 1'.
      Object[] dataArray = {ZERO, xValue, zValue, zValue};
      Object[] parseResult = executer.run(dataArray);
      return ((Double) parseResult[0]).doubleValue();
    } catch (Exception e) {
      // could be div by zero etc: expected.
      Log.warning("FunctionGuideGraphic", "computeY", e.getMessage());
      return Double.NaN;
    }
  }

  /**
   * @return Number of points to interpolate.
   */
  public int getNumPoints() {
    if (numPoints == null) {
      // The default counts mean different things: 225 samples along the 2D line, but 15 cells per
      // axis in 3D, which is 15 by 15 cells.
      return is3D() ? 15 : 225;
    } else {
      return numPoints.intValue();
    }
  }
}
