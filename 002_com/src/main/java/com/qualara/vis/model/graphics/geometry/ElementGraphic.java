/*
 * Abstract base for graphics drawn from the element grammar: it turns its variable set into an
 * element table, runs the position statistic, splits the table into sub tables per leaf cell and
 * asks the subclass to build primitives from each sub table. The constructor registers the graphic
 * with the scale system manager, and initialize must run before getElementSubTables or
 * createPrimitives, because it builds the element table they split. addAreasTo and addScalesTo
 * feed areas and scales into the manager, and the split and primitive steps later read these back
 * per cell. In attach mode, set by setAttachKeys, the sub tables are cached and their attach
 * locations are read by getAttachPositions. Each sub table that yields a visible primitive adds
 * one parameter map to a shared list, which getItemCount and describe index into.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.UnknownColumnException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.Describable;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.aesthetics.RendererAesthetic;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.elementTable.ElementSubTable;
import com.qualara.vis.model.elementTable.ElementTable;
import com.qualara.vis.model.elementTable.ElementTableBaseReporter;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.elementTable.GeometryType;
import com.qualara.vis.model.elementTable.PositionModifier;
import com.qualara.vis.model.elementTable.TableComparator;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.scales.ScaleSystemModifier;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.PickFilter;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.processors.picking.InformationProcessorFilter;
import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.Utilities;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.primitives.ElementPrimitive;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.transform.Transform;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * This is a Abstract class for all of the graphics that are drawn from the
 * element grammar.  It draws a graph object using aesthetics and scales.
 */
public abstract class ElementGraphic extends CoordinateSystemDependentGraphic implements Describable, ScaleSystemModifier {
  /** Default point size specification */
  static final String DEFAULT_POINT_SIZE = "2.25%;5px;0.5cm";
  /** Default line width specification */
  static final String DEFAULT_LINE_SIZE = "1px";
  /** Preferred size of a leaf cell, when neither the cell style nor the user gives one */
  private static final Dimension PREFERRED_CELL_SIZE = new Dimension(400, 300);
  /** Preferred size of a leaf cell with no position dimensions, which holds a single mark */
  private static final Dimension PREFERRED_0D_CELL_SIZE = new Dimension(30, 20);

  private final String name;
  /**
   * One parameter map per sub table that produced at least one visible primitive, in creation
   * order; filled by addPrimitivesForCell and read by describe.
   */
  private final List descriptions = new ArrayList();
  /**
   * Fixed location per dimension (at most three), or null for none; copied into the element table
   * by initialize.
   */
  private final Double[] defaultLocations = new Double[3];
  /**
   * Becomes true once a fixed location is set for dimension 1, and is passed to the position
   * modifier when it is applied.
   */
  private boolean yDimIsDefinitelyFree;
  /**
   * Styles keyed by part name; see getPartStyle for how a part is looked up.
   */
  private final Map partStyles = new HashMap();

  /**
   * Position modifier applied to each cell's sub tables before primitives are built; NONE unless
   * setModifier replaces it.
   */
  PositionModifier modifier = PositionModifier.NONE;

  private VarSet varset;
  /**
   * Null until initialize creates it from the variable set and geometry type.
   */
  ElementTable elementTable;
  private BreakRepresentationType breakRepresentation;
  private boolean respectDiscontinuity;
  /**
   * Set by setAttachKeys; switches on sub table caching and the attach location array.
   */
  private boolean attached;
  /**
   * Sized [position count][case count] on the first split in attach mode, handed to
   * getSplitTables, and read back by getAttachPositions.
   */
  private double[][] attachLocations;
  /**
   * Cache of the per-cell sub tables, kept only in attach mode.
   */
  private Map elementSubTables;
  private Style cellStyle = Style.getDefaultStyle();

  /**
   * Registers with the manager during construction, so the manager knows this graphic before any
   * setter or initialize call.
   */
  protected ElementGraphic(VarSet vs, ScaleSystemManager mgr, String name) {
    super(mgr);
    varset = vs;
    this.name = name;
    mgr.addGraphic(this);
  }

  public Color getBackgroundColor() {
    return getParentBackgroundColor();
  }

  BreakRepresentationType getBreakRepresentation() {
    return breakRepresentation;
  }

  public void setBreakRepresentation(BreakRepresentationType rep) {
    breakRepresentation = rep;
  }
  
  /**
   * The descriptions list is only filled as a side effect of building primitives, so an empty list
   * triggers a build here; the returned primitives themselves are discarded.
   */
  public int getItemCount() throws VisualizationException {
    if (descriptions.size() == 0) {
      createPrimitives();
    }
    return descriptions.size();
  }

  public Style getLegendStyle() {
    return getStyle();
  }

  /**
   * The style of the cells this element is drawn in; the layout reads their size from it.
   */
  public Style getCellStyle() {
    return cellStyle;
  }

  public void setCellStyle(Style cellStyle) {
    this.cellStyle = cellStyle;
  }

  /**
   * The size a leaf cell would like to have, in pixels.
   */
  public Dimension getPreferredSize() {
    // A cell with zero position dimensions holds one mark and gets the small size; a new Dimension
    // is returned so callers can change it without altering the shared constants.
    boolean zeroD = getAesthetics().getCoordinates().getNumDimensions() == 0;
    return new Dimension(zeroD ? PREFERRED_0D_CELL_SIZE : PREFERRED_CELL_SIZE);
  }

  public String getName() {
    return name;
  }

  boolean getRespectDiscontinuity() {
    return respectDiscontinuity;
  }

  public void setRespectDiscontinuity(boolean respectDiscontinuity) {
    this.respectDiscontinuity = respectDiscontinuity;
  }

  public VarSet getVarset() {
    return varset;
  }

  public boolean isFillable() {
    GeometryType type = getType();
    // Only these four geometry types count as fillable; all other types give false.
    return type == GeometryType.AS_AREAS
      || type == GeometryType.AS_INTERVALS
      || type == GeometryType.AS_POLYGONS
      || type == GeometryType.AS_SCHEMA;
  }

  /**
   * Subclasses that draw lines override this; a true value makes addPrimitivesForCell skip
   * defaulting the size.
   */
  public boolean isLine() {
    return false;
  }

  public void setModifier(PositionModifier modifier) {
    this.modifier = modifier;
  }

  /**
   * Collects the bounds of every cell the recursive iterator yields, in iteration order, for the
   * picking information.
   */
  private Shape[] getCellBoundaries() {
    Cell rc = getRootCell();
    Iterator cellIter = rc.getRecursiveCellIterator(true);
    List boundaries = new LinkedList();
    while (cellIter.hasNext()) {
      Cell cell = (Cell) cellIter.next();
      boundaries.add(cell.getBounds(true));
    }
    return (Shape[]) boundaries.toArray(new Shape[boundaries.size()]);
  }

  /**
   * First pass unions, index by index, the renderer output domains of all element primitives;
   * second pass builds one set of renderer scales from that union and gives the same scales to
   * each element primitive.
   */
  private void setRendererRanges(List primitives) throws VisualizationException {
    Log.finer("ElementGraphic", "setRendererRanges", "Creating union of ranges");
    ResultDomain[] rangeRanges = null;
    for (Iterator iter = primitives.iterator(); iter.hasNext();) {
      Object element = iter.next();
      // Only element primitives carry renderers.
      if (!(element instanceof ElementPrimitive)) {
        continue;
      }
      ResultDomain[] elementRanges = ((ElementPrimitive) element).getRendererOutput();
      // The first primitive's array becomes the running union, so later primitives must report no
      // more domains than the first.
      if (rangeRanges == null) {
        rangeRanges = elementRanges;
      } else {
        for (int i = 0; i < elementRanges.length; i++) {
          rangeRanges[i] = rangeRanges[i].union(elementRanges[i]);
        }
      }
    }

    Log.finer("ElementGraphic", "setRendererRanges", "Setting primitive scales");
    // With no element primitives there is no union and no scales are set.
    if (rangeRanges == null) {
      return;
    }
    Scale[] rendererScales =
      getAesthetics().getRendererScales(this.varset, rangeRanges);
    for (Iterator iter = primitives.iterator(); iter.hasNext();) {
      Object element = iter.next();
      if (element instanceof ElementPrimitive) {
        ((ElementPrimitive) element).setRendererScales(rendererScales);
      }
    }
    Log.finer("ElementGraphic", "setRendererRanges", "finished");
  }

  /**
   * The index counts visible sub tables in creation order, matching getItemCount; a null format
   * falls back to one for this graphic's locale.
   */
  public AString describe(String key, int index, Format format) {
    Map desc = (Map) descriptions.get(index);
    Object val = desc.get(key);
    if (format == null) {
      format = new Format(getLocale());
    }
    // Numeric values are formatted with the format's range set to the single value; other values
    // are formatted as text.
    if (val instanceof Number) {
      // For example a value of 3 sets the range to [3, 3] before formatting, so the format is
      // chosen for that value alone.
      double d = ((Number) val).doubleValue();
      format.setRange(new Range(d, d));
      return format.format(d);
    }
    return format.format(String.valueOf(val));
  }

  /**
   * With simple scales each cell gets scales built with an area of 0; otherwise
   * addScalesForEachCell passes the manager's area under the curve.
   */
  public void addScalesTo() throws VisualizationException {
    Log.finer("ElementGraphic", "addScalesTo", "Start");
    PositionAesthetic pa = getAesthetics().getPosition();
    if (pa.hasSimpleScales()) {
      Iterator cellIter = getRootCell().getRecursiveCellIterator(true);
      while (cellIter.hasNext()) {
        Cell cell = (Cell) cellIter.next();
        Scale[] scales = pa.getScales(cell.getVarSet(), 0);
        scaleSystemManager.addScales(cell, scales, pa.getSharing());
      }
    } else {
      addScalesForEachCell(pa);
    }
    Log.finer("ElementGraphic", "addScalesTo", "End");
  }

  private void addScalesForEachCell(PositionAesthetic pa)
      throws VisualizationException
  {
    Iterator cellIter = getRootCell().getRecursiveCellIterator(true);
    while (cellIter.hasNext()) {
      Cell cell = (Cell) cellIter.next();
      // The area is set by addAreasTo; when none was recorded NaN is passed to getScales.
      Double d = scaleSystemManager.getAreaUnderCurve();
      double area = d != null ? d.doubleValue() : Double.NaN;
      VarSet vs = cell.getVarSet();
      Log.finer("ElementGraphic", "addScalesTo",
        "Getting scales for cell: " + cell.toString());
      Scale[] scales = pa.getScales(vs, area);
      Log.finer("ElementGraphic", "addScalesTo",
        "Setting Positions for cell: " + cell.toString());
      scaleSystemManager.addScales(cell, scales, pa.getSharing());
    }
  }

  public boolean[] getCoordinateDimensionNested() throws VisualizationException {
    // Without facet dimensions there is no nesting to report, so null is returned instead of an
    // array.
    if (this.varset.getInfo().getDimensionCount(Purpose.FACET, true) == 0)
      return null;
    else
      return this.varset.getInfo().getCoordinateDimensionsNested();
  }

  /**
   * Runs only for statistics that calculate areas: for each non-empty cell the data are
   * transformed with the cell's scales, the statistic is computed, and the resulting area is
   * recorded for that cell.
   */
  public void addAreasTo() throws VisualizationException {
    Log.finer("ElementGraphic", "addAreasTo", "Start");
    PositionAesthetic pa = getAesthetics().getPosition();
    PositionStatistic statistic = pa.getStatistic();
    if (!statistic.calculatesAreas()) {
      return;
    }
    Cell rc = getRootCell();
    // The cases of the root cell are passed to every cell's computation, not the cases of the cell
    // itself.
    SimpleCases cases = rc.getVarSet().getCases();
    Iterator cellIter = rc.getRecursiveCellIterator(true);
    while (cellIter.hasNext()) {
      Cell cell = (Cell) cellIter.next();
      VarSet vs = cell.getVarSet();
      // Cells without rows are skipped and record no area.
      if (vs.getLength() > 0){
        DataSubset ds = vs.getPositionStatisticsData();
        Scale[] scales = pa.getScales(vs, 0);
        ds.transformUsingScales(scales);
        SubGraph graph = statistic.compute(ds, scales, null, cases);
        scaleSystemManager.addArea(cell, graph.getAreaUnderCurve());
      }
    }
    Log.finer("ElementGraphic", "addAreasTo", "End");
  }

  public boolean needsAreas() {
    PositionStatistic statistic = getAesthetics().getPosition().getStatistic();
    return statistic.needsAreasForCompute();
  }

  public void finishProcessing(GraphicsProcessor processor) {
    super.finishProcessing(processor);
  }

  /**
   * Delegates to the parent, so the result lists the parent's children of that class, which
   * include siblings of this graphic.
   */
  public List getChildrenOfType(Class clazz) {
    return getParent().getChildrenOfType(clazz);
  }

  /**
   * @param matchKeys An array of case keys.  The positions returned will be
   * in the same order as the keys.
   * @param variableName The name of the variable whose unique strings are
   * contained in the match key array.
   * @return A two dimensional double array of attach points, indexed by
   * position dimension and then by match key.  Keys without a match give NaN.
   **/
  public double[][] getAttachPositions(String[] matchKeys, String variableName)
    throws VisualizationException
  {
    if (!attached) {
      throw new IllegalStateException("Should never call 'getAttachPositions' when 'attached' is false");
    }

    // The attach location array is only allocated by getElementSubTables, so it is forced here on
    // first use.
    if (this.attachLocations == null)
      this.getElementSubTables();

    // Example: keys {"a", "z"} with "a" first seen at row 4 and "z" absent give indices {4, -1},
    // so each dimension d gets {attachLocations[d][4], NaN}.
    int[] matchIndeces = getMatchingRows(matchKeys, variableName);
    double[][] positions= new double[this.attachLocations.length][matchIndeces.length];

    // unmatched keys get NaN, the rest take their attach location
    for (int i = 0; i < positions.length; i++)
      for (int j = 0; j < positions[i].length; j++) {
        if (matchIndeces[j] < 0)
          positions[i][j] = Double.NaN;
        else
          positions[i][j] = this.attachLocations[i][matchIndeces[j]];
      }

    return positions;
  }

  /**
   * @param currentSize The current size that will be changed
   * @param matchKeys An array of case keys.
   * @return A float array containing sizes for the given case keys.
   **/
  public float[] getSizesForAttach(float currentSize, String[] matchKeys) {
    Style s = getStyle();
    // When the style gives neither size nor width, the default size specification for this graphic
    // (without mesh) is layered on top of it.
    if (this.needsSize(s))
      s = new Style(s, Collections.singletonMap("size", this.makeSizeSpec(false)));

    float inputSize = s.getWidth(currentSize);
    // The keys only set the array length; every entry gets the same width.
    float[] outputSizes = new float[matchKeys.length];
    for (int i = 0; i < outputSizes.length; i++)
      outputSizes[i] = inputSize;

    return outputSizes;
  }

  public void initialize() throws VisualizationException {
    Log.fine("ElementGraphic", "initialize", "Building elementTable");
    // The element table is created first because the fixed locations and every base reporter below
    // refer to it.
    elementTable = ElementTable.create(varset, getType());
    for (int i = 0; i < defaultLocations.length; i++) {
      if (defaultLocations[i] != null) {
        elementTable.setLocation(i, defaultLocations[i].floatValue());
      }
    }
    Log.fine("ElementGraphic", "initialize", "Initializing position statistics");
    PositionAesthetic pa = getAesthetics().getPosition();
    PositionStatistic statistic = pa.getStatistic();
    // The position statistic reports through the element table using its y dimension and a true
    // flag; renderer statistics below use their renderer index and false.
    statistic.setBaseReporter(new ElementTableBaseReporter(elementTable, statistic.getYDim(), true));
    // Data and scales are fetched only when the statistic says it needs them and are null
    // otherwise.
    DataSubset bdata = statistic.needsData() ? varset.getPositionStatisticsData() : null;
    Scale[] bscales = statistic.needsScales() ? pa.getScalesForStatistic(varset) : null;
    // Categorical dimensions are recoded from their strings before the statistic is initialized,
    // so it sees scale values.
    recalcalculateDataForCategoricalScales(bdata, bscales);
    statistic.initialize(bdata, bscales);
    Log.fine("ElementGraphic", "initialize", "Setting renderer base reporters");
    for (ListIterator iter = getAesthetics().getRendererAesthetics().listIterator(); iter.hasNext();) {
      RendererAesthetic ra = (RendererAesthetic) iter.next();
      SummaryStatistic rendererStatistic = ra.getStatistic();
      if (rendererStatistic != null) {
        // previousIndex is the index of the renderer aesthetic just returned by next, so each
        // statistic reports the element table column for its own renderer.
        rendererStatistic.setBaseReporter(new ElementTableBaseReporter(elementTable, iter.previousIndex(), false));
      }
    }
    Log.fine("ElementGraphic", "initialize", "Finished Initializing");
  }

  private void recalcalculateDataForCategoricalScales(DataSubset dataSubset,
                                                      Scale[] scaleCanonicals)
  {
    // No scales means nothing is categorical here, and a null data subset is left alone.
    if (scaleCanonicals == null)
      return;

    for (int i = 0; i < scaleCanonicals.length; i++) {
      // For a categorical dimension each value is overwritten in place with the scale's value for
      // its string; the data subset must be present whenever such a scale is given.
      if (scaleCanonicals[i].isCategorical()) {
        String[] strings = dataSubset.getStrings()[i];
        double[] values = dataSubset.getData()[i];

        for (int j = 0; j < strings.length; j++) {
          values[j] = scaleCanonicals[i].transformStringValue(strings[j]);
        }
      }
    }
  }

  public void offset(double x, double y) {
    super.offset(x, y);
    // The root cell is shifted too, so cell bounds used for boundaries and primitive sizes move
    // with the graphic.
    getRootCell().offset(x, y);
  }

  public void setLocation(int dim, Double pos) {
    // dim must be 0, 1 or 2 to fit the three-slot array; a null pos clears the fixed location.
    defaultLocations[dim] = pos;
    if (dim == 1) {
      yDimIsDefinitelyFree = true;
    }
  }

  public void setPartStyle(String part, Style style) {
    partStyles.put(part, style);
  }

  public void startProcessing(GraphicsProcessor processor, Rectangle2D rect) {
    super.startProcessing(processor, rect);
    addCoordinateInfo(processor);
  }

  /**
   * The shapes that stand for this element in a legend: the line shape first and the fill shape
   * second, either of which may be null.
   */
  public abstract Shape[] getGlyphs(Style lineStyle, Style fillStyle);

  /**
   * Sub tables are sorted per cell with a comparator over the renderer aesthetics before
   * primitives are built; addPrimitivesForCell reads the mesh of the first sorted table.
   */
  protected List createPrimitives() throws VisualizationException {
    Map epMap = getElementSubTables();
    // No cells means no primitives, and renderer scales are not assigned.
    if (epMap.size() == 0)
      return Collections.EMPTY_LIST;

    List primitives = new LinkedList();
    getAesthetics().assignRendererScales(this.varset);

    Log.fine("ElementGraphic", "createPrimitives", "begin creating primitives from sub tables");

    // Cells come from a HashMap, so their order, and thus the order of descriptions, is not fixed.
    for (Iterator iter = epMap.keySet().iterator(); iter.hasNext();) {
      Cell cell = (Cell)iter.next();
      ScaleSystem scaleSystem = scaleSystemManager.get(cell);
      ElementSubTable[] epArray = (ElementSubTable[]) epMap.get(cell);
      Arrays.sort(epArray, new TableComparator(getAesthetics().getRendererAesthetics()));
      if (epArray.length > 0) {
        Log.finer("ElementGraphic", "createPrimitives",
                  "iterating cell " + cell.getLabel());
        primitives.addAll(addPrimitivesForCell(cell, epArray, scaleSystem));
      }
    }

    SummaryStatistic[] rendererStats = getAesthetics().getAestheticRendererStatistics();
    Log.fine("ElementGraphic", "createPrimitives", "setting renderer changes");
    // Renderer statistics are reset and ranges unioned only when some primitive was created.
    if (!primitives.isEmpty()) {
      for (int i = 0; i < rendererStats.length; i++) {
        if (rendererStats[i] != null) {
          rendererStats[i].reset();
        }
      }
      setRendererRanges(primitives);
    }
    Log.fine("ElementGraphic", "createPrimitives", "finished");
    return primitives;
  }

  Style getPartStyle(String part, Style defaultStyle) {
    // The exact part name is tried first, then the name with "Style" appended, e.g. "outline" then
    // "outlineStyle", and finally the default.
    Style style = (Style) partStyles.get(part);
    if (style != null) {
      return style;
    }
    style = (Style) partStyles.get(part + "Style");
    return style != null ? style : defaultStyle;
  }

  /**
   * For each dimension with a nonzero mesh spacing, builds two points at the scales' data
   * minimums, moves the second by one spacing step along that dimension only, transforms both to
   * the screen and measures the step.
   */
  float getSize100PercentUsingMesh(Scale[] scales, double[] cellsize, Transform trans) {
    float min = Float.POSITIVE_INFINITY;
    for (int i = 0; i < scales.length && i < cellsize.length; i++) {
      if (cellsize[i] == 0) {
        continue;
      }
      // Rows are dimensions and columns the two points; at least two rows are made because rows 0
      // and 1 are read after the transform.
      PointArray pa = new PointArray(Math.max(2, scales.length), 2);
      for (int j = 0; j < scales.length; j++) {
        Range dataRange = scales[j].getDataRange();
        float val0 = scales[j].toCanonicalCoordinates(dataRange.getMin());
        pa.set(j, 0, val0);
        if (i == j) {
          float val1 = scales[j].toCanonicalCoordinates(dataRange.getMin() + cellsize[i]);
          pa.set(j, 1, val1);
        } else {
          pa.set(j, 1, val0);
        }
      }
      pa = trans.transform(pa, false, false);
      // The smaller of the x and y changes is used; an axis-aligned step gives a near-zero change
      // on one axis, so the larger change is taken instead, e.g. changes (12, 0) give 12.
      float d = Math.min(Math.abs(pa.get(0, 1) - pa.get(0, 0)),
                         Math.abs(pa.get(1, 1) - pa.get(1, 0)));
      if (d < 1e-6) {
        d = Math.max(Math.abs(pa.get(0, 1) - pa.get(0, 0)),
                     Math.abs(pa.get(1, 1) - pa.get(1, 0)));
      }
      // Steps of 1e-6 or less are ignored, so min can stay infinite.
      if (d > 1e-6) {
        min = Math.min(min, d);
      }
    }
    // Anything above 10000, including infinity when no dimension gave a step, becomes 5.
    return min > 10000 ? 5 : min;
  }

  protected String[] getStringValuesFromTable(String rowName) throws UnknownColumnException {
    // Before initialize there is no element table, and null is returned instead of strings.
    if (varset == null || elementTable == null)
      return null;

    DataArray[] columnData = elementTable.getData();
    VarSet vs = varset;
    // The variable's position in the variable set is used as the column index into the element
    // table data.
    int vIndex = vs.getVariableNames().indexOf(rowName);
    if (vIndex == -1) {
      throw new UnknownColumnException(rowName, "<source>");
    } else {
      return columnData[vIndex].getStrings();
    }
  }
  
  boolean isYdirectionHorizontal(Scale[] scales) {
    // Without scales there is no y dimension and the answer is false.
    if (scales.length == 0) {
      return false;
    }
    int yPos = ScaleSystem.getYDimension(scales);
    // True when y is the first scale dimension, that is, the y values run along the horizontal
    // axis.
    return yPos == 0;
  }

  /**
   * Called once for each non-empty sub table of a cell, with a freshly made set of renderers.
   */
  protected abstract List createPrimitive(Cell cell, Renderer[] renderers,
                                          GeometryTable geomTable)
    throws VisualizationException;

  protected abstract GeometryType getType();

  /**
   * Only information processors receive data: the info map holds the focus point coordinates when
   * available and the cell boundaries, and each boundary is then drawn on the processor.
   */
  private void addCoordinateInfo(GraphicsProcessor processor) {
    if (processor instanceof InformationProcessor) {
      InformationProcessor ipc = (InformationProcessor) processor;
      InformationProcessorFilter pickfilter = ipc.getFilter();
      Map infoMap = new HashMap(2);
      addCoordinatesToMap(pickfilter, infoMap);
      Shape[] boundaries = getCellBoundaries();
      infoMap.put(ItemInfo.SHAPE_KEY, boundaries);
      processor.setInfo(ItemInfo.makeItemInfo(getScaleSystemManager().getIdentifier(), infoMap));
      for (int i = 0; i < boundaries.length; i++) {
        ipc.draw(boundaries[i]);
      }
    }
  }

  /**
   * Coordinates are added only for a pick filter and only when getCoordinates returns some; a
   * noninvertible transform leaves them out.
   */
  private void addCoordinatesToMap(InformationProcessorFilter pickfilter, Map infoMap) {
    if (pickfilter instanceof PickFilter) {
      PickFilter pick = (PickFilter) pickfilter;
      try {
        String[] coordinates = getCoordinates(pick.getFocusPoint());
        if (coordinates != null) {
          infoMap.put(ItemInfo.COORDINATES_KEY, coordinates);
        }
      }catch (NoninvertibleTransformException e) {
        //just don't put it in the map then
      }
    }
  }

  /**
   * Requires a non-empty array, which createPrimitives checks, because the first sub table decides
   * mesh use and the size reference.
   */
  private List addPrimitivesForCell(Cell cell, ElementSubTable[] epArray,
                                    ScaleSystem scaleSystem)
    throws VisualizationException
  {
    List primitivesForCell = new LinkedList();
    Log.finest("ElementGraphic", "makeSplitPrimitives", "Setting styles");
    Rectangle2D rect = cell.getBounds(true);
    double w = rect.getWidth();
    double h = rect.getHeight();
    // Width and height are swapped for transposed coordinates so the modifier sees the extents in
    // data orientation.
    DoubleDimension2D dim = getAesthetics().getCoordinates().isXYTransposed()
      ? new DoubleDimension2D(h, w) : new DoubleDimension2D(w, h);
    Style style = getStyle();
    // Non-line graphics whose style has no size get a default size specification, and the derived
    // style is stored with setStyle.
    if (!isLine() && needsSize(style)) {
      boolean useMesh = epArray[0].getMesh() != null;
      style = new Style(style, Collections.singletonMap("size", makeSizeSpec(useMesh)));
      setStyle(style);
    }
    // The reference length for percentage sizes is the smaller cell side without a mesh, e.g. 300
    // for a 400 by 300 cell, or the screen size of one mesh step with a mesh.
    float min;
    if (epArray[0].getMesh() == null)
      min = (float) Math.min(w, h);
    else
      min = getSize100PercentUsingMesh(scaleSystem.getScales(),
                                       epArray[0].getMesh().getSpacing(),
                                       getCombinedTransform(cell));
    // The modifier gets the style and sizes first, then adjusts all sub tables of the cell before
    // any primitive is built from them.
    modifier.setAppearanceInformation(getStyle(), dim, min);
    modifier.apply(epArray, scaleSystem.getScales(), yDimIsDefinitelyFree);
    Utilities.checkInterrupted("ElementGraphic.making Primitives", Utilities.MINOR);

    Log.finer("ElementGraphic", "makeSplitPrimitives",
      "Number of splits = " + epArray.length);

    for (int i = 0; i < epArray.length; i++) {
      ElementSubTable et = epArray[i];
      // Sub tables without cases produce no primitives and no description.
      if (et.getCases().getItemCount() == 0) {
        continue;
      }
      boolean hasVisibleElements = false;
      Map description = et.getDescription();
      List prims = createPrimitive(cell, getAesthetics().makeRenderers(), et);
      for (Iterator iter = prims.iterator(); iter.hasNext();) {
        Primitive element = (Primitive) iter.next();
        element.setParameters(description);
        element.setFacet(cell.getCellKey());
        primitivesForCell.add(element);
        hasVisibleElements |= element.isVisible();
      }
      // A description is kept only when some primitive is visible, which keeps describe indices
      // aligned with the visible items.
      if (hasVisibleElements) {
        descriptions.add(description);
      }
    }
    return primitivesForCell;
  }

  /** 
   * using the string values from the source of this graphic find all the indeces where the string 
   * is present and return them        
   **/
  private int[] getMatchingRows(String[] matchKeys, String variableName) {
    // The loop does not stop at a match, so if a name repeats the last position wins; an absent
    // name leaves -1.
    int varPosition = -1;
    for (ListIterator iter = varset.getVariableNames().listIterator();
                iter.hasNext(); ) {
      String name = (String) iter.next();
      if (variableName.equals(name))
        varPosition = iter.previousIndex();
    }

    String[] stringValues = varset.getStringsForDimensionIndices(new int[] {varPosition}, true )[0];

    // put all the string into a HashMap and then dig down through matchKeys to find
    // the needed indexes
    HashMap map = new HashMap();
    // Only the first row of each string is kept, so duplicate values match their earliest row.
    for (int i = 0; i < stringValues.length; i++)
      if (!map.containsKey(stringValues[i]))
        map.put(stringValues[i], new Integer(i));

    // keys that are not found get the index -1
    Integer index;
    int[] matchIndeces = new int[matchKeys.length];
    for (int i = 0; i < matchKeys.length; i++) {
      index = (Integer) map.get(matchKeys[i]);
      if (index != null)
        matchIndeces[i] = index.intValue();
      else
        matchIndeces[i] = -1;
    }

    return matchIndeces;
  }

  /**
   * The sub tables of each leaf cell, keyed by cell.
   */
  public Map getElementSubTables() throws VisualizationException {
    // The cached map exists only in attach mode; otherwise the tables are split again on every
    // call.
    if (this.elementSubTables != null)
      return this.elementSubTables;

    PositionStatistic stat = getAesthetics().getPosition().getStatistic();
    SummaryStatistic[] rendererStat = getAesthetics().getAestheticRendererStatistics();
    // The attach array is allocated before the split so it can be passed to getSplitTables; its
    // size is fixed by the element table's position and case counts.
    if (this.attached && this.attachLocations == null) 
      this.attachLocations = new double[this.elementTable.getPositionCount()][this.elementTable.getCases().getItemCount()];

    Log.finer("ElementGraphic", "createPrimitives", "making ElementSubTables");
    Map epMap = new HashMap();
    Iterator cellIter = getRootCell().getRecursiveCellIterator(true);

    while (cellIter.hasNext()) {
      Cell cell = (Cell) cellIter.next();
      ScaleSystem scaleSystem = scaleSystemManager.get(cell);
      Double d = scaleSystemManager.getAreaUnderCurve();
      // Each cell is split with its own scale system and the manager's area under the curve, which
      // may be null.
      ElementSubTable[] epArray = elementTable.getSplitTables(cell, stat, rendererStat, scaleSystem, this.attachLocations, d);
      epMap.put(cell, epArray);
    }

    // only keep the sub tables for reuse if this is an attach graphic
    if (this.attached) 
      this.elementSubTables = epMap;

    return epMap;
  }

  /**
   * Mesh gives "100%", points and line-like graphics their defaults; for other types the size
   * depends on how the position output dimensions compare with the coordinate dimensions.
   */
  private String makeSizeSpec(boolean useMesh) {
    if (useMesh) {
      return "100%";
    } else if (this instanceof PointGraphic) {
      return DEFAULT_POINT_SIZE;
    } else if (this instanceof LineGraphic || this instanceof PathGraphic || this instanceof LinkGraphic) {
      return DEFAULT_LINE_SIZE;
    } else {
      int varDims = getAesthetics().getPosition().getOutputDimensions();
      int xDims = varset.getInfo().getDimensionCount(Purpose.COORDINATE, true);
      // For example, 2 output and 2 coordinate dimensions keep useMesh false and give
      // "80%;1px;2cm", while a single output dimension turns on the mesh size.
      if (varDims != xDims || varDims < 2) {
        useMesh = true;
      }
      // When the counts differ this decision replaces the one above: fewer input than output
      // dimensions uses the mesh, otherwise the special flag of the first coordinate dimension
      // decides.
      if (varDims != xDims) {
        int nominals = getAesthetics().getPosition().getInputDimensions();
        if (nominals < varDims) {
          useMesh = true;
        } else {
          int colIndex = varset.getInfo().getDimension(0, Purpose.COORDINATE);
          useMesh = varset.getInfo().getDimensionData(colIndex).isSpecial();
        }
      }
      return useMesh ? "100%" : "80%;1px;2cm";
    }
  }

  private boolean needsSize(Style style) {
    // Points need a size only when size is NaN; other graphics need one only when both size and
    // width are NaN.
    boolean ret = Float.isNaN(style.getSize(100));
    if (this instanceof PointGraphic) {
      return ret;
    } else {
      ret &= Float.isNaN(style.getWidth(100));
      return ret;
    }
  }

  public void setAttachKeys(String[] linkKeys, boolean affectsVisibility) {
    // The keys are not kept here; this only switches the graphic into attach mode, which
    // getAttachPositions requires.
    this.attached = true;
  }
}
