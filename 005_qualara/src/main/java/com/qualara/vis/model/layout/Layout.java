package com.qualara.vis.model.layout;

import com.qualara.vis.Progress;
import com.qualara.vis.Progress.ProgressType;
import com.qualara.vis.engine.builder.CellPropertiesBuilder;
import com.qualara.vis.exception.TooManyCellsException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.facets.CellKey;
import com.qualara.vis.model.facets.CellTreeBuilder;
import com.qualara.vis.model.facets.InteriorCell;
import com.qualara.vis.model.facets.LeafCell;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.actionList.ActionList;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.model.graphics.guides.AxisGraphic3D;
import com.qualara.vis.model.graphics.guides.FacetLabel;
import com.qualara.vis.model.graphics.guides.GridLineGraphic;
import com.qualara.vis.model.graphics.guides.TableCornerGraphic;
import com.qualara.vis.model.graphics.guides.UnstructuredCellAxisGraphic;
import com.qualara.vis.model.location.AxisLocation;
import com.qualara.vis.model.location.Location;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.AutoFitType;
import com.qualara.vis.specification.facet.ExpressionType;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetMethodType;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.Utilities;
import com.qualara.vis.view.styles.Style;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * this class does most of the heavy lifting in laying out axes and cells and then arranging them.
 * building goes through a series of method calls
 *
 * buildCellTree - build the cell trees for all the elements and synchronize their structure
 *
 * createAxisGraphics - build the axis graphics in this stage so that we can use
 * their info to get sizes and spacing.
 *
 * addCornerGraphic - create the corner graphic of a table layout
 *
 * createGridLineGraphics - make grids for the main table and for facet labels
 *
 * makeCellLayoutAlgorithm - make the algorithm that will position the cells.
 *
 * setPreferredCellSizes - determine the preferred cell size
 *
 * setBoundsReducingForGaps - given the bounds, lay out the cells with the gaps removed from the bounds
 *
 * getInternalAxes - find which axes will be internal to the cell layout
 *
 * getSpacingForExternalAxes - get the spacing requirements for the axes that sit on the edge of the table
 * so that the layout can be modified to compensate for them
 *
 * finalizeInternalAxes - finish up information on the internal axes
 *
 * finalizeExternalAxes - finish up information on the external axes
 *
 * a few other methods do additional things to influence how the layout goes
 *
 * setCornerLabel - set the corner label if there is one
 * setCornerStyle - set the style of the corner
 * setAlignments - set the alignment information for the dimensions
 * setAxisModels - tell the layout about the axis models
 * setAxesOutside - set if the axes that are off of the edges are outside of the cell structure
 * setMethod - the facet method determines the layout approach.
 * setTopDown - set whether the cell tree is built top down
 * setCellDimensionInfo - size and aspect defined by the user for the element
 * setFacetLabel - define the labels for each facet level
 * setStatistic - the statistic used by the coordinates layout
 * setAlternatingColor - give every other row of cells a different color
 */
public class Layout {

  /**
   * this is the effective minimum size of a facet cell from which a preferred size will be built.
   * it can be overridden with a user defined size for the chart size
   */
  private static final DoubleDimension2D MINLEAFSIZE = new DoubleDimension2D(96, 96);

  private final ElementGraphic graphic;
  private final Collection<ElementGraphic> graphics;
  private final Integer cellLimit;

  private final CellPropertiesBuilder propertiesBuilder;

  private List<AxisModel> axisModels = Collections.emptyList();

  private Map<Integer, FacetLabel> facetLabelMap = new HashMap<Integer, FacetLabel>();

  private Cell root;
  private Double userAspect = null;
  private Length userSize = null;

  private FacetMethodType method = FacetMethodType.STRUCTURED;

  /**
   * label in corner agains 2 dimensions
   */
  private CompositeLabel cornerLabel;
  private Style cornerLabelStyle = Style.getDefaultTextStyle();

  /**
   * style of the corner
   */
  private Style cornerStyle = Style.getHiddenStyle();

  /**
   * should the facet table be laid out top down
   */
  private boolean topDown;
  private DimensionAlignment.AlignmentInfo[] alignments;
  private boolean axesOutside;
  private boolean isUnstructuredFacetAxisBuilt;
  private Color alternatingColor;
  Dimension2D preferredSize;

  private Rectangle2D preferredInnerBounds;
  private AutoFitType autoFitType;
  CellLayout cellLayout;
  PositionStatistic statistic;
  private CellTreeBuilder builder;
  private ExpressionType facetingMethod;
  private FontRenderContext frc;

  /**
   * allows sorting of axes based on the level of the cell they correspond to
   * in order to determine how wide they need to be to account for the width of axes inside of them.
   */
  private static final Comparator<? super AxisGraphic> AXES_IN_TO_OUT = new Comparator<AxisGraphic>() {
    public int compare(AxisGraphic g1, AxisGraphic g2) {
      Cell c1 = g1.getCell();
      Cell c2 = g2.getCell();
      return (c1.getLevel() - c2.getLevel());
    }

  };

  /**
   * set up all the information that is constant between the preferred size call and building at a specific bound
   *
   * @param graphic             the element that is being laid out
   * @param graphics            the other elements there might be in the rectangle
   * @param cellLimit           limit on the number of cells that can be created
   * @param propertiesBuilder   helper object to do some interpretation for delivering the information to the cells
   */
  public Layout(ElementGraphic graphic, Collection<ElementGraphic> graphics, Integer cellLimit, CellPropertiesBuilder propertiesBuilder) {
    this.graphic = graphic;
    // The element is always included in graphics; a copy is made only when it must be added,
    // leaving the caller's collection unchanged.
    if (graphics.contains(graphic)) {
      this.graphics = graphics;
    }
    else {
      this.graphics = new LinkedList<ElementGraphic>(graphics);
      this.graphics.add(this.graphic);
    }
    this.cellLimit = cellLimit;
    this.propertiesBuilder = propertiesBuilder;
    this.frc = getFontRenderContext(propertiesBuilder);
  }

  /**
   * Without a pool, an identity transform with antialiasing on and fractional metrics off is used
   * for text measurement.
   */
  private FontRenderContext getFontRenderContext(CellPropertiesBuilder builder) {
    if (builder == null || builder.getPool() == null) {
      return new FontRenderContext(AffineTransform.getTranslateInstance(0, 0), true, false);
    }
    return builder.getPool().getFontRenderContext();
  }

  /**
   * set the corner label and the style
   *
   * @param cornerLabel       the label to  put in the upper corner
   * @param cornerLabelStyle  the style to make the label
   */
  public void setCornerLabel(CompositeLabel cornerLabel, Style cornerLabelStyle) {
    this.cornerLabel = cornerLabel;
    this.cornerLabelStyle = cornerLabelStyle;
  }

  /**
   *
   * @return the style of the corner.
   */
  public Style getCornerStyle() {
    return cornerStyle;
  }

  /**
   * allows the style of the corner to be set
   * @param style tells the current style
   */
  public void setCornerStyle(Style style) {
    cornerStyle = style;
  }

  /**
   * allows the alignment information if it has been set to be returned
   * @return the alignment info if it is non-null.
   */
  public DimensionAlignment.AlignmentInfo[] getAlignments() {
    return alignments;
  }

  public void setAlignments(DimensionAlignment.AlignmentInfo[] alignments) {
    this.alignments = alignments;
  }

  public void setAxisModels(List<AxisModel> models) {
    assert preferredSize == null : "Cannot set values once laid out";
    axisModels = models;
  }

  /**
   * get the root cell build the hierarchy of cells is needed.
   *
   * @return root of the cell hierarchy
   * @throws VisualizationException   some thing did not go well building the cell tree
   */
  public Cell getRootCell() throws VisualizationException {
    if (root == null) {
      buildCellTree();
    }
    return root;
  }

  /**
   * tells whether the axes are to lie outside of the cell layout...
   *
   * @param axesOutside   whether or not the axes are to be outside the collection of cells
   */
  public void setAxesOutside(boolean axesOutside) {
    assert preferredSize == null : "Cannot set values once laid out";
    this.axesOutside = axesOutside;
  }

  /**
   * the method of facetting the chart
   * @param method    the method that will be used
   */
  public void setMethod(FacetMethodType method) {
    assert preferredSize == null : "Cannot set values once laid out";

    getCellTreeBuilder().setTransposed(method == FacetMethodType.TRANSPOSED);
    this.method = method;
  }

  public void setFacetingMethod(ExpressionType method) {
    facetingMethod = method;
  }

  private ExpressionType getFacetingMethod() {
    return facetingMethod;
  }

  /**
   * is the top level of the coordinate system the outer most layer of the faceting
   *
   * @param topDown   should the facetting be considered top down or are the facets nested
   */
  public void setTopDown(boolean topDown) {
    assert preferredSize == null : "Cannot set values once laid out";
    this.topDown = topDown;
  }

  /**
   * build the cells for the charts element into the rectangle identified
   *
   * @param into      the rectangle the cells are laid out into
   * @throws VisualizationException something wrong with building the graphic or cells
   */
  public void build(Rectangle2D into, Progress progress) throws VisualizationException {
    // build is run once with null bounds to find the preferred size, then again with real bounds;
    // cell trees and layout algorithms made in the first run are reused.
    Log.fine("start building into " + into);
    Utilities.progress(progress, ProgressType.Building, 0.58);

    if (root == null) {
      buildCellTree();
    }

    Utilities.progress(progress, ProgressType.Building, 0.6);
    Dimension units = root.getSizeInUnits();

    // The coordinates layout places cells by a statistic rather than a grid, so it is treated as
    // one unit for gaps and aspect.
    if (method == FacetMethodType.COORDINATES) {
      units = new Dimension(1,1);
    }

    addDefaultGapsForFacetedCharts(into, units);

    Double aspect = getPreferredAspect(graphic.getAesthetics().getPosition().getCoordinates(),
                                            graphic.getPositionScales(root));

    ArrayList<AxisGraphic> xAxes = new ArrayList<AxisGraphic>();
    ArrayList<AxisGraphic> yAxes = new ArrayList<AxisGraphic>();
    Log.fine("adding additional graphics");

    // Axes and grid lines are made only once; a later build finds them already present and reuses
    // them.
    if (needToBuildAxisGraphics(graphic)) {
      Set<AxisModel> usedModels = new HashSet<AxisModel>();
      Log.finer("createAxisGraphics");
      createAxisGraphics(graphic, root,usedModels,  xAxes, yAxes);
      Log.finer("addCornerGraphic");
      addCornerGraphic(graphic, xAxes, yAxes);
      if (propertiesBuilder != null) {
        propertiesBuilder.addCellPropertiesToAxes(graphic.getChildrenOfType(AxisGraphic.class));
      }
    }

    if (needToBuildGridLineGraphics(graphic)) {
      createGridLineGraphics(graphic, xAxes, yAxes);
      if (propertiesBuilder != null) {
        propertiesBuilder.addCellPropertiesToAxes(graphic.getChildrenOfType(GridLineGraphic.class));
      }
    }

    // The layout algorithm is made only on the first build and kept for later ones.
    if (cellLayout == null) {
      Log.fine("making layout algorithm");
      cellLayout = makeCellLayoutAlgorithm(true);
      Log.fine("setting preferred cell sizes");
      setPreferredCellSizes(cellLayout, aspect);
      setActionList(cellLayout);
    }
    // Must be checked before preferredInnerBounds is replaced at the end of this build.
    boolean usePreferredSize = canUsePreferredSize(into);

    Utilities.progress(progress, ProgressType.Building, 0.62);

    Rectangle2D place;
    if (into == null) {
      Log.finer("laying out with no bounds");

      // Null bounds lets the layout choose its own size, which becomes the area used for the axes.
      cellLayout.setBoundsReducingForGaps(null, aspect);

      Log.finer("getting overall range");
      Dimension2D overall = cellLayout.getCellsOverallRange();
      place = new Rectangle2D.Double(0, 0, overall.getWidth(), overall.getHeight());
    }
    else {
      // When the table fits at its preferred size, the cells are not laid out again, only moved to
      // the new origin.
      if (usePreferredSize) {
        Log.finer("laying out table at preferred size");
        place = new Rectangle2D.Double(into.getX(), into.getY(), preferredInnerBounds.getWidth(), preferredInnerBounds.getHeight());
        Rectangle2D available = place;
        if (aspect != null) {
          CellLayout.reduceToFitAspect(available, units, aspect, 0.0);
        }
        root.offset(into.getX(), into.getY());
      }
      else {
        Log.finer("laying out general table");
        place = into;
        Rectangle2D available = place;
        if (aspect != null) {
          available = CellLayout.reduceToFitAspect(available, units, aspect, 0.0);
        }
        cellLayout.setBoundsReducingForGaps(available, aspect);
        cellLayout.getCellsOverallRange();
      }
    }

    Utilities.progress(progress, ProgressType.Building, 0.64);

    // Axis sizes from the previous build are kept when the preferred size is reused.
    if (!usePreferredSize) {
      Log.finer("Setting axis sizes");
      setAxisSpecificationSizes(graphic, new DoubleDimension2D(place.getWidth(), place.getHeight()), into == null);
    }

    Log.finer("Building axes lists");
    List<AxisGraphic> axes = graphic.getChildrenOfType(AxisGraphic.class);
    List<AxisGraphic> internalAxes = getInternalAxes(graphic);
    List<AxisGraphic> externalAxes = new LinkedList<AxisGraphic>(axes);
    externalAxes.removeAll(internalAxes);

    cellLayout.setInternalAxes(internalAxes);

    Log.fine("get spacing for axes");
    CellSpacing spacing = getSpacingForExternalAxes(externalAxes);
    CellSpacing internalSpacing = getSpacingForInternalAxes(internalAxes);


    // Without bounds the cells keep the size found above, and axes are placed around that.
    if (into != null) {
      if (!axesOutside) {
        if (spacing != null) {
          place = spacing.inset(into);
        }

      }
      // Uses place, which is the region already inset for external axes when the axes are not
      // outside.
      into = applyDimensionAlignment(place, into);
      Log.fine("modifying bounds for axes");
      place = cellLayout.setBounds(into, internalSpacing, userAspect);
    }

    Log.fine("setting edges");
    graphic.setRootCell(root);
    if (!usePreferredSize) {
      root.setEdgesForChildrenUsingBounds();
    }
    Utilities.progress(progress, ProgressType.Building, 0.67);


    Log.fine("finalizing axes");
    finalizeInternalAxes(place, internalAxes);
    finalizeExternalAxes(place, externalAxes);

    // Stored so a later build into a large enough area can reuse this size.
    preferredInnerBounds = place;
    setAlternatingColors();
    Log.fine("finish");
  }

  /**
   * Only odd grid rows change colour; all of them share a single style based on the first such
   * cell's style.
   */
  private void setAlternatingColors() {
    if (alternatingColor == null) return;
    Iterator<LeafCell> iterator = root.getLeafIterator();
    Style style = null;
    while (iterator.hasNext()) {
      LeafCell leafCell = iterator.next();
      if (leafCell.getGridLocationY() % 2 == 1) {
        if (style == null) {
          final Map<String, String> overrides = Collections.singletonMap("color", ColorNaming.toString(alternatingColor));
          style = new Style(leafCell.getStyle(), overrides);

        }
        leafCell.setStyle(style);
      }
    }

  }

  /**
   * Only the table layout can be reused at a fixed size, and only when the new area is at least as
   * large on both sides.
   */
  private boolean canUsePreferredSize(Rectangle2D into) {
    return (this.cellLayout instanceof CellTreeTableLayout &&
            into != null && preferredInnerBounds != null &&
            into.getWidth() >= preferredInnerBounds.getWidth() &&
            into.getHeight() >= preferredInnerBounds.getHeight());
  }

  private void setActionList(CellLayout cellLayout) {
    if (graphic.getParent() != null) {
      ActionList actionList = graphic.getParent().getActionList();
      assert actionList != null;
      cellLayout.setCellActionList(actionList);
    }
  }

  /**
   * build the layout for a null bounds and then calculate the preferred size from what results
   *
   * @return the preferred size of the element and all its axes graphics and other affiliates
   * @throws VisualizationException something wrong with building the elements or creating the preferred size
   */
  public Dimension2D calculatePreferredSize(Progress progress) throws VisualizationException {
    if (preferredSize == null) {
      build(null, progress);
      Rectangle2D bounds = getTotalBounds();
      preferredSize = new DoubleDimension2D(bounds.getWidth(), bounds.getHeight() );
      Log.fine("preferredSize = " + preferredSize);
    }

    return preferredSize;
  }

  /**
   * this method is used to define the overall size that the user has provided for them.
   * this size will either be fixed in one or both dimensions, along with the (possibly null)
   * preferred aspect ratio.
   *
   * @param userSize   size defined by user for the element
   * @param userAspect aspect defined by user for the element
   */
  public void setCellDimensionInfo(Length userSize, Double userAspect) {
    assert preferredSize == null : "Cannot set values once laid out";

    this.userAspect = userAspect;
    this.userSize = userSize;
  }

  /**
   * allows the user to specify which facet label should be put at what point.
   *
   * @param level the facet level
   * @param label the facet label
   */
  public void setFacetLabel(int level, FacetLabel label) {
    assert preferredSize == null : "Cannot set values once laid out";
    getCellTreeBuilder().addFacetLabel(level, label);
    facetLabelMap.put(level, label);
  }

  private CellTreeBuilder getCellTreeBuilder() {
    if (builder == null) {
      builder = new CellTreeBuilder();
    }
    return builder;
  }

  /**
   * Facet gaps are zero for an unfaceted root or a structured table layout; otherwise the gap
   * follows the space per cell unit, with no bounds treated as very large.
   */
  private void addDefaultGapsForFacetedCharts(Rectangle2D into, Dimension units) throws VisualizationException {
    Length gap;
    if (root.getLevel() == 0 || (useStructured() && CellTreeTableLayout.canBeUsed(graphic))) {
      gap = Length.ZERO;
    }
    else {
      if (into == null) {
        float goodGap = getGoodGapFor(1e8);
        gap = new Length(goodGap, UnitType.PX);
      }

      else {
        float goodGap = getGoodGapFor(Math.min(into.getWidth() / units.width, into.getHeight() / units.height));
        gap = new Length(goodGap, UnitType.PX);
      }

    }

    // Levels 1 and 2 always get a label, so later lookups of these levels find one; labels without
    // a gap take the default computed here.
    if (facetLabelMap.get(new Integer(1)) == null) {
      setFacetLabel(1, makeDefaultLabel(gap));
    }
    if (facetLabelMap.get(new Integer(2)) == null) {
      setFacetLabel(2, makeDefaultLabel(gap));
    }
    for (FacetLabel label : facetLabelMap.values()) {
      if (label.getGap() == null) {
        label.setGap(gap);
      }
    }
  }

  /**
   * The first layout in an aligned group records its insets; later ones reuse them so their cell
   * regions line up, unless that leaves a side of 5 pixels or less.
   */
  private Rectangle2D applyDimensionAlignment(Rectangle2D place, Rectangle2D into) {
    if (alignments == null) {
      return place;
    }
    if (alignments[0] != null) {
      Double a0 = alignments[0].getLowerInset();
      Double a1 = alignments[0].getUpperInset();
      if (a0 == null || a1 == null) {
        //no insets known yet: record the current ones
        alignments[0].setInsets(place.getMinX() - into.getMinX(), into.getMaxX() - place.getMaxX());
      }
      else {
        double newXMin = into.getMinX() + a0;
        double newXMax = into.getMaxX() - a1;
        if (newXMax > newXMin + 5) {
          place = new Rectangle2D.Double(newXMin, place.getY(), newXMax - newXMin, place.getHeight());
        }
      }
    }
    if (alignments[1] != null) {
      Double a0 = alignments[1].getLowerInset();
      Double a1 = alignments[1].getUpperInset();
      if (a0 != null && a1 != null) {
        double newYMin = into.getMinY() + a0;
        double newYMax = into.getMaxY() - a1;
        if (newYMax > newYMin + 5) {
          place = new Rectangle2D.Double(place.getX(), newYMin, place.getWidth(), newYMax - newYMin);
        }
      }
      else {
        //no insets known yet: record the current ones
        alignments[1].setInsets(place.getMinY() - into.getMinY(), into.getMaxY() - place.getMaxY());
      }
    }
    return place;
  }
  /**
   * do the work of building the tree of cells for this element
   *
   * @throws VisualizationException   wrong thins with cells
   */
  public void buildCellTree() throws VisualizationException {
    // A root cell already set on the graphic is reused, so the tree is built only once per
    // element.
    root = graphic.getRootCell();
    if (root != null) {
      return;
    }
    CellTreeBuilder builder = getCellTreeBuilder();
    List<Cell> cells = new LinkedList<Cell>();
    // Every element in the rectangle gets a tree before they are synchronized, so all share one
    // cell structure.
    for (Iterator<ElementGraphic> iterator = graphics.iterator(); iterator.hasNext();) {
      ElementGraphic graphic = iterator.next();
      Cell cell = graphic.getRootCell();
      if (cell == null) {
        cell = builder.build(graphic.getElementTable(), topDown);
        // A null limit means no limit on leaf cells.
        if (cellLimit != null) {
          if (cell.getLeafCellCount() > cellLimit) {
            throw new TooManyCellsException(cell.getLeafCellCount(), cellLimit);
          }
        }
        graphic.setRootCell(cell);
      }
      cells.add(cell);
    }
    builder.synchorizeCellStructure(cells.toArray(new Cell[cells.size()]));
    // Root is read again after synchronizing, since that may replace the trees on the graphics.
    root = graphic.getRootCell();
  }

  /**
   * while we walk the tree of cells we need to create the axes for the cells and all of the information about them
   * to make possible the layout
   *
   * @param graphic the element the axes are built for
   * @param cell    the cell that is in the process of being examined for axes
   * @throws VisualizationException something wrong with building cell
   */
  private List<AxisGraphic> createAxisGraphics(ElementGraphic graphic, Cell cell, Set<AxisModel> usedModels,
                                 List<AxisGraphic> xAxes,
                                 List<AxisGraphic> yAxes)
          throws VisualizationException {

    LinkedList<AxisGraphic> result = new LinkedList<AxisGraphic>();
    if (cell.isLeaf()) {
      addAxesForLeafCells(graphic, cell, result,usedModels);
    }
    else {
      List<Cell> children = cell.getChildren();
      for (Cell child : children) {
        result.addAll(createAxisGraphics(graphic, child,usedModels,  xAxes, yAxes));
      }
      boolean structured = useStructured();
      addAxesForInteriorCells((InteriorCell) cell, structured, graphic, xAxes, yAxes, result,usedModels);
    }
    return result;

  }

  /**
   * Facet axes are made on every level when structured, but only on level 1 otherwise, and then
   * only one unstructured axis for the whole tree.
   */
  private void addAxesForInteriorCells(InteriorCell cell, boolean structured, ElementGraphic graphic, List<AxisGraphic> xAxes, List<AxisGraphic> yAxes, LinkedList<AxisGraphic> result,Set<AxisModel> usedModels)
          throws VisualizationException {
    FacetLabel facetLabel = facetLabelMap.get(cell.getLevel());

    if (facetLabel != null && (structured || cell.getLevel() == 1)) {
      AxisModel[] models = facetLabel.getModels();
      for (AxisModel axisModel : models) {
        // A structured level-1 split on X gets an axis even when invisible, presumably to keep the
        // table header slot; other facet axes need something visible.
        if (isVisible(axisModel, true) ||
                (structured && cell.getLevel() == 1 && cell.isSplitOnX())) {
          boolean onX = cell.isSplitOnX();

          axisModel.setDisplayDimension(onX ? 0 : 1);
          axisModel.setCoordinateSystemDimension(-1);
          axisModel.setFacetDimension(cell.getLevel());
          ScaleSystemManager manager = graphic.getScaleSystemManager();
          if (structured) {
            if (showAxis(cell, axisModel)) {
              if (getFacetingMethod() == ExpressionType.NEST) {
                ModifyCell(cell);
              }
              AxisGraphic g = new AxisGraphic(axisModel,
                                              manager, cell, false, frc);
              if (onX) {
                xAxes.add(g);
              }
              else {
                yAxes.add(g);
              }

              finishCreateAxis(graphic, g, result, usedModels, axisModel);
              if (Log.getLevel().intValue() <= Level.FINEST.intValue()) {
                Log.finest("Added facet axis to cell: " + cell.getCellKey() + " at level " + cell.getLevel());
              }
            }
          }
          else if (!isUnstructuredFacetAxisBuilt) {
            AxisGraphic g = new UnstructuredCellAxisGraphic(axisModel, manager, root, frc);
            finishCreateAxis(graphic, g, result, usedModels, axisModel);
            isUnstructuredFacetAxisBuilt = true;
          }
        }
      }
    }
  }

  /**
   * make sure the cell has a leaf cell for every category of the nested facet dimension
   */
  private void ModifyCell(Cell cell) throws VisualizationException {

    // A cell with an empty key has nothing to expand.
    if (cell.getCellKey().toString().equals("{}")) {
      return;
    }
    // Uses the first nested facet dimension; with none, dimension 0 is used.
    int rowCount = root.getInfo().getDimensionCount();
    int index = 0;
    for (int i = 0; i < rowCount; i++) {
      if (root.getInfo().getDimensionData(i).isNest() && root.getInfo().getDimensionData(i).getPurpose() == Purpose.FACET) {
        index = i;
        break;
      }
    }
    List column = root.getDimensionDomain(index).getCategories();
    if (column != null) {
      for (String s : (List<String>) column) {
        cell.ensureLeafCellExists(cell.getCellKey().split(s), facetLabelMap ,(method == FacetMethodType.TRANSPOSED));
      }
    }
  }

  private void addAxesForLeafCells(ElementGraphic graphic, Cell cell, LinkedList<AxisGraphic> result, Set<AxisModel> usedModels)
          throws VisualizationException {
    List<ElementGraphic> elements = graphic.getParent().getChildrenOfType(ElementGraphic.class);
    for (AxisModel model : axisModels) {
      ScaleSystemManager manager = model.getScaleSystemManager();
      AxisGraphic g;
      ElementGraphic e = getTargetElement(manager, elements);
      if (!e.isVisible(cell)) continue;
      if (e.is3D()) {
        g = new AxisGraphic3D(model, manager, cell, axesOutside, frc);
      }
      else {
        g = new AxisGraphic(model, manager, cell, axesOutside, frc);
      }
      finishCreateAxis(e, g, result, usedModels,model);
     }
  }

  /**
   * Throws IllegalStateException when no element shares the axis's scale system manager.
   */
  private  ElementGraphic  getTargetElement(ScaleSystemManager manager, List<? extends ElementGraphic> elements){
      for (ElementGraphic elementGraphic : elements) {
            ElementGraphic eg = elementGraphic;
            if (manager == eg.getScaleSystemManager()) {
              return eg;
            }
          }
          throw new IllegalStateException("Cannot find element to match axis");

  }

  /**
   * Axes that are not for facets always count as visible; facet axes need a visible style and then
   * a major grid, a visible title, or visible major tick labels.
   */
  private boolean isVisible(AxisModel axisModel, boolean includeLabel) {
    if (!axisModel.isForFacet()) return true;
    if (!axisModel.getStyle().isVisible()) return false;
    if (axisModel.hasGrid(AxisModel.MAJOR)) return true;
    if (includeLabel) {
      if (axisModel.getLabel() != null && axisModel.getTitleStyle().isVisible()) {
        return true;
      }
    }
    if (!axisModel.hasTicks(AxisModel.MAJOR)) return false;
    return axisModel.getTickLabelStyle().isVisible();
  }

  private void createGridLineGraphics(ElementGraphic graphic, ArrayList<AxisGraphic> xAxes, ArrayList<AxisGraphic> yAxes) {

    // Grid lines are skipped for coordinates that do not keep points as points.
    if (!graphic.getAesthetics().getCoordinates().keepsPointsAsPoints()) return;

    Graphic parent = graphic.getParent();
    for (AxisModel model : axisModels) {

      ScaleSystemManager manager = model.getScaleSystemManager();
      GridLineGraphic gridline;
      if (model.hasGrid(AxisModel.MAJOR)) {
        gridline = new GridLineGraphic(model, AxisModel.MAJOR, false, manager);
        parent.addChild(gridline);
        gridline.setRootCell(root);
      }

      if (model.hasGrid(AxisModel.MINOR)) {
        gridline = new GridLineGraphic(model, AxisModel.MINOR, false,  manager);
        parent.addChild(gridline);
        gridline.setRootCell(root);
      }
    }
    Map<AxisModel, List<AxisGraphic>> xList = new HashMap<AxisModel, List<AxisGraphic>>();
    addToMap(xList, yAxes);
    addToMap(xList, xAxes);

    for (FacetLabel label : facetLabelMap.values()) {
      if (label == null) continue;
      for (AxisModel model : label.getModels()) {
        if (model.hasGrid(AxisModel.MAJOR)) {
          FacetLayoutSpecification specification = ((AbstractSpecification)model.getIdentifier()).findAncestorOfType(FacetLayoutSpecification.class);

          // Facet grid lines are tied to their axis graphics only inside a table layout; otherwise
          // no axes are passed.
          boolean include = specification != null  && specification.findDescendantsOfType(TableLayoutSpecification.class).length > 0;
          List<AxisGraphic> axes = include ?(  xList.get(model) ):null;
          GridLineGraphic gridline = new GridLineGraphic(model, AxisModel.MAJOR, true, graphic.getScaleSystemManager(), axes);
          if (model.isHorizontal()) {
           gridline.setHorizontalAxisGraphics(xAxes);
          }
          parent.addChild(gridline);
          gridline.setRootCell(root);
          gridline.setCellGap(label.getGap());
        }
      }
    }
  }

  private void addToMap(Map<AxisModel, List<AxisGraphic>> xList, ArrayList<AxisGraphic> yAxes) {
    for (AxisGraphic g : yAxes) {
      AxisModel axis = g.getModel();
      List<AxisGraphic> list = xList.get(axis);
      if (list == null) {
        list = new ArrayList<AxisGraphic>();
        xList.put(axis, list);
      }
      list.add(g);
    }
  }

  private void finalizeExternalAxes(Rectangle2D into, List<AxisGraphic> externalAxes) throws VisualizationException {
    for (AxisGraphic graphic : externalAxes) {
      if (graphic.isInsideCoordinateSystem()) continue;
      AxisModel axisModel = graphic.getModel();
      // Anything not horizontal is placed as vertical.
      Location location = axisModel.getTransformedAxisLocation();
      Cell cell = graphic.getCell();

      boolean show = showAxis(cell, axisModel);
      graphic.setShowOuterParts(show);
      Rectangle2D inner = cell.getInnerBounds();

      Range position = getPosition(graphic, externalAxes, into);
      if (location.isHorizontal()) {

        graphic.setBounds(new Rectangle2D.Double(inner.getX(), position.getMin(), inner.getWidth(), position.getRange()),
                          new Rectangle2D.Double(into.getX(), position.getMin(), into.getWidth(), position.getRange()));
      }
//      We assume here that location is vertical...   
      else {

        graphic.setBounds(new Rectangle2D.Double(position.getMin(), inner.getY(), position.getRange(), inner.getHeight()),
                          new Rectangle2D.Double(position.getMin(), into.getY(), position.getRange(), into.getHeight()));
      }
    }


  }

  /**
   * Each internal axis gets a strip of its own size just outside its cell's inner bounds, on the
   * side its location names; the outer rectangle stretches it across the whole area.
   */
  private void finalizeInternalAxes(Rectangle2D into, List<AxisGraphic> internalAxes) {
    for (AxisGraphic graphic : internalAxes) {
      if (graphic.isInsideCoordinateSystem()) continue;
      AxisModel axisModel = graphic.getModel();
      AxisLocation location = axisModel.getTransformedAxisLocation();
      double size = graphic.getModel().getSize();

      Cell cell = graphic.getCell();
      boolean show = showAxis(cell, axisModel);
      graphic.setShowOuterParts(show);
      Rectangle2D inner = cell.getInnerBounds();
      Rectangle2D.Double in;
      Rectangle2D.Double out;

      if (location == AxisLocation.XOPPOSITE) {
        double outerY = inner.getMinY() - size;

        in = new Rectangle2D.Double(inner.getMinX(), outerY, inner.getWidth(), size);
        out = new Rectangle2D.Double(into.getX(), outerY, into.getWidth(), size);
      }
      else if (location == AxisLocation.YOPPOSITE) {
        double outerX = inner.getMaxX();
        in = new Rectangle2D.Double(outerX, inner.getMinY(), size, inner.getHeight());
        out = new Rectangle2D.Double(outerX, into.getMinY(), size, into.getHeight());

      }
      else if (location == AxisLocation.X) {
        double outerY = inner.getMaxY();
        in = new Rectangle2D.Double(inner.getMinX(), outerY, inner.getWidth(), size);
        out = new Rectangle2D.Double(into.getX(), outerY, into.getWidth(), size);
      }
      else {
        double outerX = inner.getMinX() - size;
        in = new Rectangle2D.Double(outerX, inner.getY(), size, inner.getHeight());
        out = new Rectangle2D.Double(outerX, into.getY(), size, into.getHeight());
      }
      graphic.setBounds(in, out);
    }
  }


  /**
   * Records whether the axis is inside the coordinate system on its model, so later passes that
   * skip such axes agree.
   */
  private void finishCreateAxis(ElementGraphic graphic, AxisGraphic axisGraphic, LinkedList<AxisGraphic> result, Set<AxisModel> usedModels, AxisModel model) {
    graphic.getParent().addChild(axisGraphic);
    axisGraphic.setRootCell(root);
    result.add(axisGraphic);
    usedModels.add(model);
    model.setIsInsideCoordinateSystem(axisGraphic.isInsideCoordinateSystem());
  }

  private void addCornerGraphic(ElementGraphic graphic, ArrayList<AxisGraphic> xAxes, ArrayList<AxisGraphic> yAxes) {
    AxisGraphic[] x = xAxes.toArray(new AxisGraphic[xAxes.size()]);
    AxisGraphic[] y = yAxes.toArray(new AxisGraphic[yAxes.size()]);
    // Only elements with a specification inside a table layout get a corner; the first table
    // layout found supplies the auto fit type too.
    if (graphic.getIdentifier() == null) return;
    Specification[] specs = ((ElementSpecification) graphic.getIdentifier()).findAncestorOfType(GraphSpecification.class).findDescendantsOfType(TableLayoutSpecification.class);
    if (specs.length == 0) return;
    autoFitType = ((TableLayoutSpecification) specs[0]).getAutoFit();
    TableCornerGraphic g = new TableCornerGraphic(x, y, cornerLabel, (TableLayoutSpecification) specs[0], frc);
    g.setStyle(cornerStyle);
    g.setLabelStyle(cornerLabelStyle);
    graphic.getParent().addChild(g);
  }

  /**
   * Maps the smaller per-unit cell side to a pixel gap: under 20 gives 0, under 60 gives 5, under
   * 100 gives 15, otherwise 20.
   */
  private float getGoodGapFor(double size) {
    if (size < 20) return 0;
    if (size < 60) return 5;
    if (size < 100) return 15;
    return 20;
  }

  /**
   * find which axes are inside the layout i.e. placed in the layout of cells
   *
   * @param graphic  the graphic
   * @return the axes that are internal to the charts cell layout
   */
  private List<AxisGraphic> getInternalAxes(ElementGraphic graphic) {
    List<AxisGraphic> internal = new LinkedList<AxisGraphic>();

    Dimension rootUnits = root.getSizeInUnits();
    List<AxisGraphic> list = graphic.getChildrenOfType(AxisGraphic.class);
    for (Iterator<AxisGraphic> iterator = list.iterator(); iterator.hasNext();) {
      AxisGraphic child = iterator.next();
      AxisGraphic axis = (child);

      if (axis.isInsideCoordinateSystem()) continue;

      AxisModel axisModel = axis.getModel();
      Location loc = axisModel.getTransformedAxisLocation();
      Cell cell = axis.getCell();
      Dimension cellsize = cell.getSizeInUnits();
      // Number of copies of this cell across and down the root, e.g. root 6 units wide and cell 2
      // wide gives 3; a zero-sized cell gives 0.
      int vertCount = (cellsize.width == 0) ? 0 : rootUnits.width / cellsize.width;
      int horizCount = (cellsize.height == 0) ? 0 : rootUnits.height / cellsize.height;

      boolean isNeeded = isSpaceNeededForInternalAxis(axisModel, axis, loc, horizCount, vertCount);
      if (isNeeded) {
        internal.add(axis);
      }
    }
    return internal;
  }

  /**
   * Leaf cell size comes from the element's preferred size, then the user size, then the style
   * width and height; when only one style side is set, the other comes from the aspect.
   */
  private Dimension2D getLeafCellSize(Double preferredAspect, Style style) {
    boolean calculate0 = (graphic.getAesthetics().getCoordinates().getNumDimensions() == 0);
    Dimension cellSize = graphic.getPreferredSize();
    float width = cellSize.width;
    float height = cellSize.height;
    if (userSize != null) width = userSize.getValueInPixels(width);
    if (userSize != null) height = userSize.getValueInPixels(height);

    float styleWidth = style.getWidth(width);
    float styleHeight = style.getHeight(height);

    // NaN in either sum means the style did not give both sides, so this branch needs both.
    if (! Float.isNaN(styleWidth+styleHeight)) {
      return new DoubleDimension2D(styleWidth, styleHeight);
    }
    else if (! Float.isNaN(styleWidth)) {
      height =  (preferredAspect != null) ? styleWidth * preferredAspect.floatValue() : height;
      return new DoubleDimension2D(styleWidth, height);
    }
    else if (! Float.isNaN(styleHeight)) {
      width =  (preferredAspect != null) ? styleHeight / preferredAspect.floatValue() : width;
      return new DoubleDimension2D(width, styleHeight);
    }
    else if (preferredAspect == null) {
      return new DoubleDimension2D(width, height);
    }
    else {
      double desiredAspect = preferredAspect;
      double aspect = height / width;
      DoubleDimension2D actual;
      // Keeps the aspect by shrinking one side, e.g. 200 by 100 with aspect 1 gives 100 by 100;
      // this can never make a side larger.
      if (desiredAspect > aspect) {
        actual = new DoubleDimension2D(height / desiredAspect, height);
      }
      else {
        actual = new DoubleDimension2D(width, width * desiredAspect);
      }
      // Without a user size, and with coordinates of one or more dimensions, the result is grown
      // to at least 96 by 96.
      if (userSize != null || calculate0) {
        return actual;
      }
      else {
        return DoubleDimension2D.union(actual, MINLEAFSIZE);
      }
    }
  }

  /**
   * Computes the strip an external axis occupies along its side of the table, pushed outward past
   * axes of outer cells and grown by space deeper blank-labelled axes leave free.
   */
  private Range getPosition(AxisGraphic graphic, List<AxisGraphic> children, Rectangle2D originalBounds) throws VisualizationException {
    double left = originalBounds.getX();
    double bottom = originalBounds.getY();
    double width = originalBounds.getWidth();
    double height = originalBounds.getHeight();
    int level = graphic.getCell().getLevel();

    List<AxisGraphic> lateral = new LinkedList<AxisGraphic>();

    AxisLocation relevantDirection = graphic.getModel().getTransformedAxisLocation();
    Set<AxisModel> counted = new HashSet<AxisModel>();
    for (AxisGraphic other : children) {
      AxisLocation otherDirection = other.getModel().getTransformedAxisLocation();
      int otherLevel = other.getCell().getLevel();
      // Axes of outer (lower level) cells widen the reference bounds once per model, so an outer Y
      // axis of size 30 moves left by 30 and adds 30 to the width.
      if (otherLevel < level) {

        if (!counted.contains(other.getModel())) {
          double otherSize = other.getModel().getSize();
          if (otherDirection == AxisLocation.Y)  {
            left -= otherSize;  
            width += otherSize;
          }
          else if (otherDirection == AxisLocation.YOPPOSITE) {
             width += otherSize;
          }
          else if (otherDirection == AxisLocation.X)  {
            height += otherSize;
          }
          else {
            bottom -= otherSize;
            height += otherSize;
          }
          counted.add(other.getModel());
        }
      }
      else if (otherLevel > level) {
        if (otherDirection == relevantDirection) {
          lateral.add(other);
        }
      }
    }

    double size = graphic.getModel().getSize();
    Collections.sort(lateral, AXES_IN_TO_OUT);
    CellKey parentKey = graphic.getCell().getCellKey();
    int parentLevel = graphic.getCell().getLevel();
    // One slot per level from 0 to the root's level, filled with -1 so a level with no blank-label
    // lateral axis can be told apart from one needing zero space.
    double[] spaces = new double[graphic.getCell().getRoot().getLevel()+1];

    Arrays.fill(spaces, -1);
    for (AxisGraphic axisGraphic : lateral) {

      int selfLevel = axisGraphic.getCell().getLevel();

      // The key component picked is the one at the lateral axis's level relative to this cell,
      // e.g. parent level 1 and lateral level 3 reads key index 1.
      if (axisGraphic.isTickLabelBlank(parentKey.get(selfLevel - parentLevel - 1))) {
        spaces[selfLevel] = Math.max(spaces[selfLevel], axisGraphic.getTickSpaceAvailable());

      }
    }
    // Extra space is summed only over consecutive levels just inside this axis's cell; the first
    // level with no recorded space stops the sum, so deeper levels beyond a gap add nothing.
    for (int i = parentLevel + 1; i < spaces.length; i++) {
      if (spaces[i] < 0) break;
      size += spaces[i];
    }
    // The returned range sits just outside the widened bounds on the axis's side; for Y it ends at
    // the left edge, for X it starts at the bottom edge.
    if (relevantDirection == AxisLocation.Y) {
      return new Range(left - size, left);
    }
    else if (relevantDirection == AxisLocation.YOPPOSITE) {
      return new Range(left + width,left + width + size );
    }
    else if (relevantDirection == AxisLocation.X) {
      return new Range(bottom + height, bottom + height + size);
    }
    else {
      return new Range(bottom - size, bottom);
    }
  }

  private Double getPreferredAspect(Coordinates coordinates, Scale[] scales) {
    if (userAspect != null) return userAspect;
    double xrange = Double.NaN;
    double yrange = Double.NaN;
    if (scales != null && scales.length > 0) xrange = scales[0].getTransformedRange().getRange();
    if (scales != null && scales.length > 1) yrange = scales[1].getTransformedRange().getRange();

    return coordinates.getPreferredAspectRatio(xrange, yrange);
  }

  /**
   * how much space do perpendicular axes need to take up?
   *
   * @param graphic the graphic
   * @param horizontalDirection  whether to compute Horizontal Direction
   * @return the size of all of the approperiate axes for this graphic
   */
  private float getSpaceTakenByPerpendicularAxes(Graphic graphic, boolean horizontalDirection) {
    // Each model counts once even when repeated over many cells.
    Set<AxisModel> counted = new HashSet<AxisModel>();
    float result = 0;
    for (AxisGraphic g : ((List<AxisGraphic>) graphic.getChildrenOfType(AxisGraphic.class))) {
      AxisModel axisModel = g.getModel();
      if (axisModel.isHorizontal() != horizontalDirection) {
        if (!counted.contains(axisModel)) {
          result += axisModel.getSize();
          counted.add(axisModel);
        }

      }
    }
    return result;
  }

  /**
   * determine what spacing needs to be used for the axes on the edges of the chart elements.
   *
   * @param externalAxes  the axes that are off the edges of the cell layout
   * @return  a cell spacing object with the requested information.
   */
  private CellSpacing getSpacingForExternalAxes(List<AxisGraphic> externalAxes) {
    // Axes on the same side and for the same facet or coordinate dimension share one slot, so
    // repeated axes add their size only once.
    CellSpacing result = new CellSpacing();
    //count each dimension only once per location
    ArrayList<HashSet<Integer>> sets = new ArrayList<HashSet<Integer>>(4);
    final int arrayindexminimum = 4;
    for (int i = 0; i < arrayindexminimum; i++) {
      sets.add(new HashSet<Integer>());
    }
    for (AxisGraphic graphic : externalAxes) {
      if (graphic instanceof UnstructuredCellAxisGraphic) continue;
      if (graphic.isInsideCoordinateSystem()) continue;
      AxisModel axis = graphic.getModel();
      // Facet dimensions are positive and coordinate dimensions are negated, so both kinds can
      // share one key set without colliding.
      int dimension = axis.getFacetDimension() > 0 ? axis.getFacetDimension() : -axis.getCoordinateSystemDimension();
      Integer key = new Integer(dimension);
      Location location = axis.getTransformedAxisLocation();
      double axisSize = axis.getSize();
      int index = location.getIndex();
      // Only location indexes 0 to 3 are counted; any other index is ignored.
      if (index < arrayindexminimum && !sets.get(index).contains(key)) {
        if (location == AxisLocation.X) {
          result.spacingVertical += axisSize;
        }
        else if (location == AxisLocation.XOPPOSITE) {
          result.spacingVerticalOpposite += axisSize;
        }
        else if (location == AxisLocation.Y) {
          result.spacingHorizontal += axisSize;
        }
        else {
          result.spacingHorizontalOpposite += axisSize;
        }
        sets.get(location.getIndex()).add(key);
      }
    }

    // Null means no external axis needs any space, and callers then leave the bounds uninset.
    return (!result.isUseless())? result : null;
  }

  /**
   * Internal axes repeat in each row or column, so the spacing per side is the largest axis there
   * rather than the sum.
   */
  private CellSpacing getSpacingForInternalAxes(List internalAxes) {
    CellSpacing result = new CellSpacing();

    for (Iterator iterator = internalAxes.iterator(); iterator.hasNext();) {
      AxisGraphic graphic = (AxisGraphic) iterator.next();
      if (graphic.isInsideCoordinateSystem()) continue;
      AxisModel axis = graphic.getModel();
      Location location = axis.getTransformedAxisLocation();
      float axisSize = axis.getSize();
      if (location == AxisLocation.X) {
        result.spacingVertical = Math.max(result.spacingVertical, axisSize);
      }
      else if (location == AxisLocation.XOPPOSITE) {
        result.spacingVerticalOpposite = Math.max(result.spacingVerticalOpposite, axisSize);
      }
      else if (location == AxisLocation.Y) {
        result.spacingHorizontal = Math.max(result.spacingHorizontal, axisSize);
      }
      else if (location == AxisLocation.YOPPOSITE) {
        result.spacingHorizontalOpposite = Math.max(result.spacingHorizontalOpposite, axisSize);      }
    }

    // Null when no internal axis needs space.
    return (!result.isUseless())? result : null;
  }

  /**
   * The overall bounds join the root's outer bounds with every placed axis; axes not yet given
   * bounds are skipped.
   */
  private Rectangle2D getTotalBounds() {

    Rectangle2D bounds = root.getOuterBounds();
    assert(bounds != null);

    Iterator<AxisGraphic> axes = graphic.getChildrenOfType(AxisGraphic.class).iterator();

    while (axes.hasNext()) {
      AxisGraphic child = axes.next();
      Rectangle2D childBounds = child.getBounds();

      if (childBounds != null) {
        bounds = bounds.createUnion(childBounds);
      }
    }

    return bounds;
  }

  /**
   * A null location counts as having a neighbour, so such an axis shows only if it repeats or is
   * on a 3D leaf.
   */
  private boolean hasNeighbor(AxisModel axis, Cell cell) {
    AxisLocation location = axis.getTransformedAxisLocation();
    return (location == null || cell.hasNeighbor(location));
  }

  /**
   * An axis needs room inside the cell grid only when it repeats, belongs to a leaf cell, and that
   * cell repeats more than once along the axis's direction.
   */
  private boolean isSpaceNeededForInternalAxis(AxisModel axisModel, AxisGraphic graphic, Location loc, int horizCount, int vertCount) {
    if (!axisModel.getRepeat()) return false;
    if (!graphic.getCell().isLeaf()) return false;
    if (loc.isHorizontal()) return horizCount > 1;
    return (vertCount > 1);
  }

  /**
   * decide what algorithm best fits the chart element
   *
   * @param simpleContents whether a table layout should make simple contents
   * @return the algorithm
   * @throws com.qualara.vis.exception.VisualizationException
   */
  public CellLayout makeCellLayoutAlgorithm(boolean simpleContents) throws VisualizationException {
    Style cellStyle = graphic.getCellStyle();
    // The structured layouts cover transposed faceting and a single leaf root too, as
    // useStructured shows.
    if (useStructured()) {
      if (CellTreeTableLayout.canBeUsed(graphic)) {
        CellTreeTableLayout layout = new CellTreeTableLayout(facetLabelMap,
                                                             root, graphic, topDown, cellStyle, autoFitType, graphics.size() < 2, frc);
        if (simpleContents) {
          layout.makeSimpleContents();
        }
        return layout;
      }
      else {
        return new CellTreeStructuredLayout(facetLabelMap, root, topDown, cellStyle, graphics.size() < 2);
      }
    }
    else if (method == FacetMethodType.COORDINATES) {
      CellTreeCoordinatesLayout layout = new CellTreeCoordinatesLayout(root, cellStyle);
      layout.setStatistic(statistic);
      return layout;
    }
    return new CellTreeUnstructuredLayout(facetLabelMap, root, graphic, topDown, cellStyle);
  }

  private void setPreferredCellSizes(CellLayout cellLayout, Double aspect) {
    // A table layout with auto fit sizes its own cells, so no preferred cell size is given.
    if (cellLayout instanceof CellTreeTableLayout && autoFitType != AutoFitType.NONE) {
      cellLayout.setPreferredCellSize(null);
    }
    else {
      cellLayout.setPreferredCellSize(getLeafCellSize(aspect, graphic.getCellStyle()));
    }
  }

  private FacetLabel makeDefaultLabel(Length gap) {
    return new FacetLabel(null, new AxisModel[0], gap, Style.getDefaultFrameStyle());
  }

  private boolean needToBuildAxisGraphics(ElementGraphic graphic) {
    List<AxisGraphic> children = graphic.getChildrenOfType(AxisGraphic.class);
    return children.isEmpty();
  }

  private boolean needToBuildGridLineGraphics(ElementGraphic graphic) {
    List<GridLineGraphic> children = graphic.getChildrenOfType(GridLineGraphic.class);
    return children.isEmpty();
  }


  /**
   * Sizes every axis from its preferred sizes; axes only grow in this pass, after all sizes are
   * reset to zero first.
   */
  private void setAxisSpecificationSizes(Graphic g, Dimension2D bounds, boolean boundsAreNull) throws VisualizationException {

    List<AxisGraphic> list = g.getChildrenOfType(AxisGraphic.class);

    Log.fine("Processing " + list.size() + " axes");

    for (AxisGraphic axis : list) {
      final AxisModel model = axis.getModel();
      model.setSizeInPixels(0);
      model.setTitleSize(0);
    }
    // With real bounds a second pass is run, since the first pass's sizes change the space
    // perpendicular axes take and so each axis's available length.
    int count = boundsAreNull ? 1 : 2;

    List<AxisModel> hresult = new ArrayList<AxisModel>();
    List<AxisGraphic> verticals = new ArrayList<AxisGraphic>();
    Dimension cells = root.getSizeInUnits();
    Log.fine("Starting to set sizes. Total cell size is " + cells);

    for (int i = 0; i < count; i++) {

      for (AxisGraphic axis : list) {
        if (axis.isInsideCoordinateSystem()) continue;

        AxisModel model = axis.getModel();
        Log.finest("Setting size for "  + model.getIdentifier());
        // With no bounds, perpendicular axes are ignored and the axis is measured against a very
        // large width so labels do not wrap.
        float otherSpace = boundsAreNull ? 0 : getSpaceTakenByPerpendicularAxes(g, model.isHorizontal());
        Log.finest("  space Taken = " + otherSpace);
        Tick[] ticks = axis.getMajorTicks();
        Rectangle2D cell = axis.getCell().getInnerBounds();
        double width, height;
        if (boundsAreNull) {
          width = 1e6;
          height = 1000;
        }
        else if (model.isHorizontal()) {
          // The space used by perpendicular axes is scaled by this cell's share of the root, e.g.
          // 60 pixels of axes and a cell half the root width removes 30 pixels.
          width = cell.getWidth() - (otherSpace * cell.getWidth() / root.getInnerBounds().getWidth());
          height = bounds.getHeight();
        }
        else {
          width = cell.getHeight() - (otherSpace * cell.getHeight() / root.getInnerBounds().getHeight());
          height = bounds.getWidth();
        }
        float[] sizes;
        if (trivial(model.getTitle(), ticks)) {
          //no title and no tick labels: the axis needs no space
          sizes = new float[2];
        }
        else {
          sizes = axis.getPreferredSizes((float) width, (float) height);

        }
        if (sizes != null) {
          Log.finest("  preferredSizes = " + sizes[0] + ", " + sizes[1]);
          if (sizes[0] > model.getSize()) {
            Log.finest("  using set size");
            model.setSizeInPixels(Math.max(sizes[0], model.getSize()));
            model.setTitleSize((float) Math.max(sizes[1], model.getTitleSize()));
          }
        }
        // Axis lists for the corner adjustments are gathered once only; horizontals are kept only
        // when wider than 0.01 pixels.
        if (i == 0) {
          if (model.isHorizontal()) {
            if (model.getSize() > 0.01) hresult.add(model);
          }
          else {
            verticals.add(axis);
          }
        }
      }
    }
    // Vertical label heights are settled before corner widths, since the corner width step reads
    // the sizes the first step sets.
    adjustForVerticalAxisLabels(g, verticals, hresult);
    adjustModelWidthsForCornerLabels(g, verticals, hresult);
    Log.fine("Finished setting sizes");
  }

  /**
   * An axis is trivial only with no title and every tick label empty; no ticks at all also counts
   * as trivial.
   */
  private boolean trivial(AString label, Tick[] ticks) {
    if (label != null) return false;
    for (Tick tick : ticks) {
      if  (tick.getLabel().length() > 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * Widens vertical axes so that labels shown in the table corner fit above them; each label may
   * use the width of all unique vertical axes since the last label placed.
   */
  private void adjustModelWidthsForCornerLabels(Graphic graphic, List<AxisGraphic> verticals, List<AxisModel> horizontals) {
    TableCornerGraphic corner = getCornerGraphic(graphic, verticals, horizontals);
    if (corner == null) return;
    HashSet<AxisModel> models = new HashSet<AxisModel>();
    float soFar = 0;
    float total = 0;
    for (AxisGraphic g : verticals) {
      AxisModel model = g.getModel();
      if (models.contains(model)) continue;
      models.add(model);
      soFar += model.getSize();
      total += model.getSize();

      if (isVisible(model, true) && model.verticalAxesInCorner()) {
        Dimension2D dim = corner.getPreferredSizeForLabel(g);
        if (dim != null) {
          double width = dim.getWidth();
          if (width > soFar) {
            // A label more than four times the width available is only given half its width,
            // expecting it to wrap rather than widen the table fully.
            if (width > soFar * 4) width = width / 2;
            model.setSizeInPixels(model.getSize() + ((float) width - soFar));
          }
          soFar = 0;
        }
      }
    }
    // If a single corner label spans all vertical axes, any shortfall is spread evenly over the
    // distinct models, each getting one extra pixel.
    if (corner.isCornerLabel()) {
      double extra = corner.getLabelWidth() - total;
      if (extra > 0 && !models.isEmpty()) {
        float amount = (float) extra / models.size() + 1;
        for (AxisModel model : models) {
          model.setSizeInPixels(model.getSize() + amount);
        }
      }
    }
  }

  private TableCornerGraphic getCornerGraphic(Graphic graphic, List<AxisGraphic> verticals, List<AxisModel> horizontals) {
    if (verticals.isEmpty() || horizontals.isEmpty()) return null;

    List<TableCornerGraphic> list = graphic.getChildrenOfType(TableCornerGraphic.class);
    if (list.isEmpty()) return null;
    return list.get(0);
  }

  private void adjustForVerticalAxisLabels(Graphic graphic, List<AxisGraphic> verticals, List<AxisModel> horizontals) {


    TableCornerGraphic corner = getCornerGraphic(graphic, verticals, horizontals);
    if (corner == null) return;

    double[] axisSizes = getAxisLabelHeights(verticals, corner);
    float height = getHorizontalAxisHeight(horizontals);
    adjustForHighestLabel(axisSizes, height, verticals, corner);
  }

  /**
   * Widens stacked vertical axes so the tallest corner label can wrap into less height than the
   * horizontal axes give it; repeats on the next tallest until the one just fixed remains the
   * maximum.
   */
  private void adjustForHighestLabel(double[] sizes, float lowerAxisSpace, List<AxisGraphic> verticals, TableCornerGraphic corner) {
    int index = getIndexOfMax(sizes);
    double height = sizes[index];

    // Nothing to do when the tallest label already fits within the horizontal axis height, with 1
    // pixel of slack.
    if (height <= lowerAxisSpace + 1) return;
    float[] axisSizes = new float[sizes.length];
    Length[] axisTickSizes = new Length[sizes.length];
    AxisModel[] models = new AxisModel[sizes.length];
    // Walks upward from the tallest label's index to the next entry with a nonzero label height,
    // so the group left..bottom shares the widening; that next entry itself is excluded by the
    // extra decrement.
    int bottom = index;
    for (; index >= 0; index--) {
      if (index != bottom && sizes[index] != 0) {
        --index;
        break;
      }
      AxisModel model = verticals.get(index).getModel();
      models[index] = model;
      axisSizes[index] = model.getSize();
      axisTickSizes[index] = model.getTickLabelStyle().getSizeAsLength();
    }

    // index + 1 is the leftmost member of the group, since the loop stops either past zero or one
    // before the entry that ended it.
    height = modifyVerticalAxisLabelWidth(corner, verticals.get(bottom), models, bottom, index + 1, axisTickSizes, axisSizes, height);
    sizes[bottom] = height;
    // Recursion ends when the reduced height leaves this axis as the maximum, or when every label
    // fits under the horizontal axes.
    if (getIndexOfMax(sizes) != bottom) {
      adjustForHighestLabel(sizes, lowerAxisSpace, verticals, corner);
    }
  }

  private int getIndexOfMax(double[] sizes) {

    // Starts at 0, so an all-zero or empty array gives index 0.
    double max = 0;
    int index = 0;
    for (int i = 0; i < sizes.length; i++) {
      double size = sizes[i];
      if (size > max) {
        index = i;
        max = size;
      }
    }
    return index;

  }

  /**
   * Temporarily sets each usable axis to its tick label size, measures the corner label at that
   * width, and either keeps the widths spread evenly with the new smaller height or restores the
   * saved sizes.
   */
  private double modifyVerticalAxisLabelWidth(TableCornerGraphic corner, AxisGraphic currentGraphic,
                                              AxisModel[] axisModels, int bottom, int left,
                                              Length[] axisTickSizes, float[] axisSizes,
                                              double height) {
    int count = 0;
    int total = 0;
    for (int i = left; i <= bottom; i++) {
      // Axes under 0.1 pixels or with no tick label size take no part; if none qualify the height
      // is returned unchanged.
      if (axisSizes[i] > .1 && axisTickSizes[i] != null) {
        axisModels[i].setSizeInPixels(axisTickSizes[i].getValueInPixels(1000));
        total += axisSizes[i];
        count++;
      }
    }
    if (count == 0) {
      return height;
    }
    Dimension2D dim = corner.getPreferredSizeForLabel(currentGraphic);

    double newHeight = dim.getHeight();
    // The new widths are kept only when they cut the label height by more than 1 pixel; otherwise
    // every model in the group gets its old size back.
    if (newHeight < height - 1) {
      height = (float) newHeight;

      // The corner label's preferred width beyond the group's current total is split evenly, plus
      // 0.1, e.g. width 130 over total 100 with 3 axes adds about 10.1 to each.
      float diff = (float) (dim.getWidth() - total) / count + .1f;
      for (int i = left; i <= bottom; i++) {
        AxisModel axisModel = axisModels[i];
        if (axisModel == null) continue;
        if (axisSizes[i] > .1 && axisTickSizes[i] != null) {
          axisSizes[i] = axisSizes[i] + diff;
          axisModel.setSizeInPixels(axisSizes[i]);
        }
      }
    }
    else {
      for (int i = left; i <= bottom; i++) {
        if (axisModels[i] != null) {
          axisModels[i].setSizeInPixels(axisSizes[i]);
        }
      }
    }
    return height;
  }

  private float getHorizontalAxisHeight(List<AxisModel> horizontals) {
    float result = 0;
    for (AxisModel axisModel : horizontals) {
      result += axisModel.getSize();
    }
    return result;
  }

  private double[] getAxisLabelHeights(List<AxisGraphic> verticals, TableCornerGraphic corner) {
    double[] axisSizes = new double[verticals.size()];
    for (int i = 0; i < axisSizes.length; i++) {
      Dimension2D dim = corner.getPreferredSizeForLabel(verticals.get(i));
      double vsize = (dim == null) ? 0 : dim.getHeight();
      axisSizes[i] = vsize;
    }
    return axisSizes;
  }

  /**
   * An axis is drawn in full when it repeats, when it is on a 3D leaf cell, or when no neighbour
   * cell sits on its side.
   */
  private boolean showAxis(Cell cell, AxisModel axisModel) {
    return axisModel.getRepeat() || ((cell.isLeaf() && graphic.is3D())) || !hasNeighbor(axisModel, cell);
  }

  /**
   * A null method is treated as structured; getRootCell may build the cell tree.
   */
  private boolean useStructured() throws VisualizationException {
    return (method == null) || (method == FacetMethodType.STRUCTURED) || (method == FacetMethodType.TRANSPOSED) || getRootCell().isLeaf();
  }

  /**
   * copy the layout from one graphic to this one.
   *
   * @param target the graphic this graphic needs to match.
   * @throws com.qualara.vis.exception.VisualizationException
   */
  public void copyLayoutFrom(ElementGraphic target) throws VisualizationException {
    Log.fine("Copying from  " + target);

    if (root == null) {
      buildCellTree();
    }
    // Cells are paired in iteration order and copying stops at the shorter tree, so both trees
    // must have the same shape for a full copy.
    Iterator<Cell> it = target.getRootCell().getIterator();
    Iterator<Cell> justBorrowed = root.getIterator();
    while (it.hasNext() && justBorrowed.hasNext()) {
      Cell targetCell = it.next();
      Cell justborrowedCell = justBorrowed.next();
      justborrowedCell.copyLayoutFrom(targetCell);
    }
    graphic.setRootCell(root);
    root.setEdgesForChildrenUsingBounds();
    Log.fine("finish");
  }

  public void setStatistic(PositionStatistic dataStatistic) {
     this.statistic = dataStatistic;
   }

   public CellLayout getCellLayout() {
     return cellLayout;
   }

  public void freeMemory() {
    this.builder = null;
    if (cellLayout != null)  cellLayout.freeMemory();
  }

  public void setAlternatingColor(Color color) {
    this.alternatingColor = color;
  }
}
