/*
 * Lays out a faceted chart for one element graphic: it builds a tree of cells from the element's
 * variable set, creates axis, grid-line and table-corner graphics under the element's parent,
 * picks a cell-layout algorithm, sizes the axes and positions cells and axes inside the given
 * bounds. build is the main path: the cell tree is built lazily and checked against the cell
 * limit, default facet gaps are filled in, guide graphics are added, and the layout algorithm is
 * created once and cached. Bounds are then applied, axes are sized, and axes are split into
 * internal ones (repeated between leaf cells) and external ones (around the table) for final
 * placement. calculatePreferredSize runs build with no bounds and caches the union of cell and
 * axis bounds, and the asserting setters expect configuration to finish before that first layout.
 * copyLayoutFrom reuses another element's cell bounds instead of computing them.
 */
package com.qualara.vis.model.layout;

import com.qualara.vis.engine.builder.CellPropertiesBuilder;
import com.qualara.vis.exception.TooManyCellsException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.facets.CellKey;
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
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.AutoFitType;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetMethodType;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.ticks.TickModel;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State carries over between calls: root, cellLayout, preferredInnerBounds and the facet labels
 * persist. A second build therefore reuses the first layout algorithm and may take the
 * preferred-size shortcut.
 */
public class Layout {
    
  /**
   * Lower bound for a leaf cell, applied in getLeafCellSize only when there is an aspect, the cell
   * style sets neither width nor height, no user size is set and the coordinates have at least one
   * dimension.
   */
  private static final DoubleDimension2D MINLEAFSIZE = new DoubleDimension2D(96, 96);
  
  /**
   * Null means no limit; otherwise buildCellTree throws once the leaf count exceeds it.
   */
  private final Integer cellLimit;
  /**
   * May be null, in which case newly created axes get no cell properties.
   */
  private final CellPropertiesBuilder propertiesBuilder;
  private final ElementGraphic graphic;
  /**
   * Each leaf cell receives one axis graphic per model, and each model may also add major and
   * minor grid lines. The empty default produces neither.
   */
  private List axisModels = Collections.EMPTY_LIST;
  /**
   * Facet labels keyed by Integer tree level. Filled by setFacetLabel and, for levels 1 and 2, by
   * defaults in build, and handed to the structured, table and unstructured layouts.
   */
  private Map facetLabelMap = new HashMap();
  /**
   * Built lazily by buildCellTree from getRootCell, build or copyLayoutFrom.
   */
  private Cell root;
  private CellTreeBuilder cellTreeBuilder;
  /**
   * When set, it wins over the aspect derived from the coordinates and scales in
   * getPreferredAspect, and it is also passed to the final setBounds.
   */
  private Double userAspect = null;
  /**
   * Converted to pixels relative to the element's preferred width and height in getLeafCellSize.
   */
  private Length userSize = null;
  private FacetMethodType method = FacetMethodType.STRUCTURED;
  private CompositeLabel cornerLabel;
  private Style cornerLabelStyle = Style.getDefaultTextStyle();
  private Style cornerStyle = Style.getHiddenStyle();
  /**
   * Passed both to the cell tree builder and to the structured, table and unstructured layouts.
   */
  private boolean topDown;
  /**
   * Index 0 is horizontal and index 1 is vertical, and either entry may be null. An entry without
   * both insets records the insets of this layout; an entry that already has both forces them onto
   * the inner bounds.
   */
  private DimensionAlignment.AlignmentInfo[] alignments;
  private boolean axesOutside;
  /**
   * Once set, no further UnstructuredCellAxisGraphic is made for any cell or model of this layout,
   * so unstructured facets get a single facet axis spanning the root.
   */
  private boolean isUnstructuredFacetAxisBuilt;
  /**
   * Non-null once calculatePreferredSize has run; the setters assert it is still null.
   */
  Dimension2D preferredSize;
  /**
   * Inner bounds from the last build. canUsePreferredSize compares new outer bounds against it.
   */
  private Rectangle2D preferredInnerBounds;
  /**
   * Taken from the first TableLayoutSpecification in addCornerGraphic, so it stays null until axis
   * graphics have been built.
   */
  private AutoFitType autoFitType;  
  /**
   * Created in the first build and reused afterwards, along with the preferred cell sizes and
   * action list set on it then.
   */
  CellLayout cellLayout;
  /**
   * Used only by the coordinates layout method.
   */
  PositionStatistic statistic;

  public Layout(ElementGraphic element, Integer cellLimit, 
                CellPropertiesBuilder propertiesBuilder) {
    // Every axis, grid and corner graphic built here is added to this element's parent, so the
    // element needs a parent when guides are built.
    this.graphic = element;
    this.cellLimit = cellLimit;
    this.propertiesBuilder = propertiesBuilder;
    this.cellTreeBuilder = new CellTreeBuilder();
  }
  /**
   * Read only when addCornerGraphic runs during build, so it must be set before the build that
   * first creates axes.
   */
  public void setCornerLabel(CompositeLabel label, Style cornerLabelStyle) {
    cornerLabel = label;
    this.cornerLabelStyle = cornerLabelStyle;
  }
  public Style getCornerStyle() {
    return cornerStyle;
  }
  public void setCornerStyle(Style cornerStyle) {
    this.cornerStyle = cornerStyle;
  }
  public DimensionAlignment.AlignmentInfo[] getAlignments() {
    return alignments;
  }
  public void setAlignments(DimensionAlignment.AlignmentInfo[] alignments) {
    this.alignments = alignments;
  }
  /**
   * Iterates the list as currently held, which is the empty default until setAxisModels is called.
   */
  public Iterator getAxisModels() {
    return axisModels.iterator();
  }
  /**
   * The list is stored as given, and createAxisGraphics and createGridLineGraphics iterate it
   * later.
   */
  public void setAxisModels(List axisModels) {
    assert preferredSize == null : "Cannot set values once laid out";
    this.axisModels = axisModels;
  }
  /**
   * Builds the tree on first call, so it can throw TooManyCellsException even though it is a
   * getter.
   */
  public Cell getRootCell() throws TooManyCellsException {
    if (root == null) {
      buildCellTree();
    }
    return root;
  }
  public void setAxesOutside(boolean axesOutside) {
    assert preferredSize == null : "Cannot set values once laid out";
    this.axesOutside = axesOutside;
  }
  public void setMethod(FacetMethodType method) {
    assert preferredSize == null : "Cannot set values once laid out";
    this.method = method;
  }
  public void setTopDown(boolean topDown) {
    assert preferredSize == null : "Cannot set values once laid out";
    this.topDown = topDown;
  }
  /**
   * Outer bounds of null mean measuring the natural size, with cells laid out unconstrained and
   * axes sized against unlimited room.
   */
  public void build(Rectangle2D outerBounds) throws VisualizationException {
    Log.fine("Layout", "build", "start building into " + outerBounds);
    if (root == null) {
      buildCellTree();
    }
    // Root size in cell units, for example 3 columns by 2 rows. It feeds both the default gap
    // choice and the aspect reduction of the bounds.
    Dimension units = root.getSizeInUnits();
    // Must run before makeCellLayoutAlgorithm, because the layouts receive facetLabelMap and read
    // the gaps filled in here.
    addDefaultGapsForFacetedCharts(outerBounds, units);
    Coordinates coordinates = graphic.getAesthetics().getPosition().getCoordinates();
    // Null when neither the user nor the coordinates fix an aspect; otherwise the value is a
    // height-to-width ratio of a cell.
    Double aspect = getPreferredAspect(coordinates, graphic.getPositionScales(root));
    ArrayList horizontalAxes = new ArrayList();
    ArrayList verticalAxes = new ArrayList();
    Log.fine("Layout", "build", "adding additional graphics");
    // Guides are created only when the element reports no AxisGraphic children. The horizontal and
    // vertical facet axis lists are filled only in this branch, so on a later build the corner and
    // grid lines see them empty.
    if (needToBuildAxisGraphics(graphic)) {
      Set specsAxesAddedFor = new HashSet();
      createAxisGraphics(graphic, root, specsAxesAddedFor, horizontalAxes, verticalAxes);
      addCornerGraphic(graphic, horizontalAxes, verticalAxes);
      if (propertiesBuilder != null)
        propertiesBuilder.addCellPropertiesToAxes(graphic.getChildrenOfType(AxisGraphic.class));
    }
    // Grid lines are built only when the element reports no GridLineGraphic children, which avoids
    // adding duplicates on a repeated build.
    if (needToBuildGridLineGraphics(graphic)) {
      createGridLineGraphics(graphic, horizontalAxes, verticalAxes);
    }
    Log.fine("Layout", "build", "making layout algorithm");
    // The algorithm and preferred cell sizes are fixed by the first build; later builds with other
    // bounds reuse them unchanged.
    if (cellLayout == null) {
      cellLayout = makeCellLayoutAlgorithm();
      Log.fine("Layout", "build", "setting preferred cell sizes");
      setPreferredCellSizes(cellLayout, aspect);
      setActionList(cellLayout);
    }
    // Decided before the branches, because the preferred branch depends on cells still holding the
    // positions from an earlier build.
    boolean usePreferred = canUsePreferredSize(outerBounds);
    Dimension2D availableSpace;
    Rectangle2D innerBounds;
    // Cells are sized from their preferred sizes alone, and the overall cell range becomes the
    // inner bounds with its origin at zero.
    if(outerBounds == null) {
      Log.finer("Layout", "build", "laying out with no bounds");
      cellLayout.setBoundsReducingForGaps(null, aspect);
      availableSpace = cellLayout.getCellsOverallRange();
      innerBounds = new Rectangle2D.Double(0,0,availableSpace.getWidth(),availableSpace.getHeight());
    }
    else if(usePreferred) {
      // The cells keep their earlier layout and are only shifted to the outer origin. Axis sizes
      // are not recomputed, so availableSpace can stay null.
      Log.finer("Layout", "build", "laying out table at preferred size");
      innerBounds = new Rectangle2D.Double(outerBounds.getX(), outerBounds.getY(), 
        preferredInnerBounds.getWidth(),preferredInnerBounds.getHeight()); // inner bounds using preferred size
      Rectangle2D adjustedBounds = innerBounds;
      if (aspect != null)
        adjustedBounds = CellLayout.reduceToFitAspect(adjustedBounds, units, aspect, 0.0);
      root.offset(outerBounds.getX(),outerBounds.getY()); // shift to outerbounds origin
      availableSpace = null;
    }
    else {
      Log.finer("Layout", "build", "laying out general table");
      // The bounds are first shrunk to respect the aspect over the whole unit grid, then gaps are
      // removed, and the resulting cell range is the space offered to the axes.
      innerBounds = outerBounds; // default case; inner bounds equals outer bounds
      Rectangle2D adjustedBounds = innerBounds;
      if (aspect != null)
        adjustedBounds = CellLayout.reduceToFitAspect(adjustedBounds, units, aspect, 0.0);
      cellLayout.setBoundsReducingForGaps(adjustedBounds, aspect);
      availableSpace = cellLayout.getCellsOverallRange();   
    }
    // Axis sizes depend on the space the cells got, so they are computed after the cells are
    // sized. The preferred branch keeps the sizes from the earlier build.
    if(!usePreferred) {
      Log.finer("Layout", "build", "Setting axis sizes");
      setAxisSpecificationSizes(graphic, availableSpace, outerBounds == null);
    }
    List allAxes = graphic.getChildrenOfType(AxisGraphic.class);
    // Internal axes repeat between leaf cells and need gaps inside the table. Every other axis is
    // external and needs room at the table edges.
    List internalAxes = getInternalAxes(graphic);    
    List externalAxes = new LinkedList(allAxes);
    externalAxes.removeAll(internalAxes);
    Log.fine("Layout", "build", "building layout");
    CellSpacing externalAxesSpacing = getSpacingForExternalAxes(externalAxes);
    CellSpacing internalAxesSpacing = getSpacingForInternalAxes(internalAxes);
    if (outerBounds != null) {
      // With axes outside, the external axes hang beyond the given bounds instead of shrinking the
      // cell area.
      if (!axesOutside) {
        innerBounds = externalAxesSpacing.inset(outerBounds);
      }
      innerBounds = applyDimensionAlignment(innerBounds, outerBounds);
      // The layout places cells with gaps for internal axes and returns the bounds it actually
      // used, which become the reference for placing axes.
      innerBounds = cellLayout.setBounds(innerBounds, internalAxesSpacing, userAspect);
    }
    // Set coordinates for graphics
    Log.fine("Layout", "build", "setting edges");
    // Edges are derived only after the root is attached and its bounds are final, and the axes
    // then read cell bounds from them.
    graphic.setRootCell(root);
    root.setEdgesForChildrenUsingBounds();
    Log.fine("Layout", "build", "finalizing axes");
    finalizeInternalAxes(innerBounds, internalAxes);
    finalizeExternalAxes(innerBounds, externalAxes);
    // Remembered so that a later build with bounds at least this large can reuse the layout at
    // preferred size.
    preferredInnerBounds = innerBounds;
    Log.fine("Layout", "build", "finish");
  }
  
  /**
   * Applies only to table layouts after a previous build. For example, with preferred inner bounds
   * of 400 by 300, outer bounds of 500 by 300 qualify but 399 by 300 do not.
   */
  private boolean canUsePreferredSize(Rectangle2D outerBounds) {
    return cellLayout instanceof CellTreeTableLayout && outerBounds != null && preferredInnerBounds != null
      && outerBounds.getWidth() >= preferredInnerBounds.getWidth()
      && outerBounds.getHeight() >= preferredInnerBounds.getHeight();
  }

  private void setActionList(CellLayout cellLayout) {
    // Without a parent the cell layout gets no action list; with one, the parent must supply a
    // non-null list.
    if (graphic.getParent() != null) {
      ActionList actionList = graphic.getParent().getActionList();
      assert actionList != null;
      cellLayout.setCellActionList(actionList);
    }
  }
  /**
   * The result is computed once. For example, cells spanning 600 by 400 with a left axis 40 wide
   * give a preferred size of 640 by 400, because axis bounds are unioned with the root bounds.
   */
  public Dimension2D calculatePreferredSize() throws VisualizationException {
    if (preferredSize == null) {
      build(null);
      Rectangle2D bounds = getTotalBounds();
      preferredSize = new DoubleDimension2D(bounds.getWidth(), bounds.getHeight());
      Log.fine("Layout", "calculatePreferredSize", "preferredSize = " + preferredSize);
    }
    return preferredSize;
  }
  /**
   * The aspect is stored as given. getLeafCellSize treats it as height divided by width.
   */
  public void setCellDimensionInfo(Length cellSize, Double cellAspect) {
    assert preferredSize == null : "Cannot set values once laid out";
    userAspect = cellAspect;
    userSize = cellSize;
  }
  /**
   * Keeps the label in both the builder and the map. A label set after the tree exists reaches
   * only the map, so it affects gaps and axes but not the tree already built.
   */
  public void setFacetLabel(int level, FacetLabel facetLabel) {
    assert preferredSize == null : "Cannot set values once laid out";
    cellTreeBuilder.addFacetLabel(level, facetLabel);
    facetLabelMap.put(new Integer(level), facetLabel);
  }
  /**
   * This runs inside the first build before preferredSize is assigned, so its own setFacetLabel
   * calls pass the assertion. On later builds levels 1 and 2 already exist and are not set again.
   */
  private void addDefaultGapsForFacetedCharts(Rectangle2D bounds, Dimension units) {
    Length defaultGap;
    // Level 0 means the root is a single unfaceted cell, so no gap is wanted.
    if (root.getLevel() == 0) {
      defaultGap = Length.ZERO;
    } else if (bounds == null) {
      // With no bounds the extent is treated as huge, which selects the largest gap of 20 pixels.
      float v = getGoodGapFor(1E08);
      defaultGap = new Length(v, UnitType.PX);
    } else {
      // Uses the smaller per-unit extent. For example, 600 by 400 bounds over 3 by 2 units give
      // min(200, 200) = 200, so 20 pixels; 300 by 200 over 6 by 4 units give 50, so 5 pixels.
      float v = getGoodGapFor(Math.min(bounds.getWidth() / units.width, bounds.getHeight() / units.height));
      defaultGap = new Length(v, UnitType.PX);
    }
    FacetLabel labelLevelOne = (FacetLabel) facetLabelMap.get(new Integer(1));
    if (labelLevelOne == null) {
      setFacetLabel(1, makeDefaultLabel(defaultGap));
    } else if (labelLevelOne.getGap() == null) {
      labelLevelOne.setGap(defaultGap);
    }
    FacetLabel labelLevelTwo = (FacetLabel) facetLabelMap.get(new Integer(2));
    if (labelLevelTwo == null) {
      setFacetLabel(2, makeDefaultLabel(defaultGap));
    } else if (labelLevelTwo.getGap() == null) {
      labelLevelTwo.setGap(defaultGap);
    }
    // set 0 gap for levels == 3 and > 3
    Iterator iterator = facetLabelMap.values().iterator();
    while(iterator.hasNext())  {
      FacetLabel label = (FacetLabel) iterator.next();
      if(label.getGap() == null) {
        label.setGap(Length.ZERO);
      }
    }
  }
  /**
   * For example, with outer minX 0, maxX 500 and stored insets of 60 and 20, the inner x-extent
   * becomes 60 to 480. If the stored insets would leave 5 pixels or less, the inner bounds are
   * kept unchanged.
   */
  private Rectangle2D applyDimensionAlignment(Rectangle2D inner, Rectangle2D outer) {
    if (alignments == null) return inner;
    if (alignments[0] != null) {
      Double lower = alignments[0].getLowerInset();
      Double upper = alignments[0].getUpperInset();
      if (lower != null && upper != null) {
        double minX = outer.getMinX() + lower.doubleValue();
        double maxX = outer.getMaxX() - upper.doubleValue();
        if (maxX > minX + 5) {
          inner = new Rectangle2D.Double(minX, inner.getY(), maxX - minX, inner.getHeight());
        }
      } else {
        // The first layout to reach an unset entry records its own margins, so other layouts
        // sharing the alignment object can match them later.
        alignments[0].setInsets(inner.getMinX() - outer.getMinX(), outer.getMaxX() - inner.getMaxX());
      }
    }
    if (alignments[1] != null) {
      Double lower = alignments[1].getLowerInset();
      Double upper = alignments[1].getUpperInset();
      if (lower != null && upper != null) {
        double minY = outer.getMinY() + lower.doubleValue();
        double maxY = outer.getMaxY() - upper.doubleValue();
        if (maxY > minY + 5) {
          inner = new Rectangle2D.Double(inner.getX(), minY, inner.getWidth(), maxY - minY);
        }
      } else {
        // Same recording as the horizontal case, using the vertical margins between inner and
        // outer bounds.
        alignments[1].setInsets(inner.getMinY() - outer.getMinY(), outer.getMaxY() - inner.getMaxY());
      }
    }
    return inner;
  }
  private void buildCellTree() throws TooManyCellsException {
    VarSet varSet = graphic.getVarset();
    // The transposed method is the only one that changes how the builder arranges the tree.
    root = cellTreeBuilder.build(varSet, method == FacetMethodType.TRANSPOSED, topDown);
    // Counts leaves, not all cells, so nesting levels do not count toward the limit.
    long count = root.getLeafCellCount();
    if (cellLimit != null && count > cellLimit.longValue()) {
      throw new TooManyCellsException(count, cellLimit);
    }
  }
  /**
   * Walks the tree depth first, creating the axes of children before the facet axes of their
   * parent. The horizontal and vertical lists collect only structured facet axes, which the corner
   * graphic and grid lines use later.
   */
  private List createAxisGraphics(ElementGraphic graphic, Cell cell, Set specsAxesAddedFor, 
                                  List horizontalAxes, List verticalAxes) throws TooManyCellsException {
    boolean useStructured = useStructured();
    LinkedList result = new LinkedList();
    AxisGraphic axisGraphic;
    // Leaf cells get one axis per leaf axis model, using the 3D axis class when the element is
    // three-dimensional.
    if (cell.isLeaf()) {
      Iterator iterator = axisModels.iterator();
      while (iterator.hasNext()) {
        AxisModel model = (AxisModel) iterator.next();
        ScaleSystemManager coordinateSystem = model.getScaleSystemManager();
        if(graphic.is3D())
          axisGraphic =  new AxisGraphic3D(model, coordinateSystem, cell, axesOutside);
        else 
          axisGraphic = new AxisGraphic(model, coordinateSystem, cell, axesOutside);
        finishCreateAxis(graphic, axisGraphic, result, specsAxesAddedFor, model);
      }
    } else {
      Iterator iterator = cell.getChildren().iterator();
      while(iterator.hasNext()) {
        result.addAll(createAxisGraphics(graphic, (Cell)  iterator.next(), specsAxesAddedFor, horizontalAxes, verticalAxes));
      }
      // The int level is autoboxed to Integer, so it matches the keys used by setFacetLabel.
      FacetLabel facetLabel = (FacetLabel) facetLabelMap.get(cell.getLevel());
      // In unstructured or coordinates modes only level 1 gets facet axes; structured and
      // transposed layouts get them at every level with a label.
      if (facetLabel != null && (useStructured || cell.getLevel() == 1)) {
        AxisModel[] axisModels = facetLabel.getModels();
        for (AxisModel model : axisModels) {
          boolean isHorizontal = cell.isSplitOnX();
          // A cell split along x shows its facet axis horizontally (display dimension 0); any
          // other split shows it vertically (display dimension 1).
          model.setDisplayDimension(isHorizontal ? 0 : 1);
          model.setCoordinateSystemDimension(-1);
          int dimension = cell.getSplitDimension();
          model.setVarsetDimension(dimension);
          ScaleSystemManager coordinateSystem = graphic.getScaleSystemManager();
          if (useStructured) {
            // Per cell, the facet axis is created only where showAxis allows, for example on cells
            // with no neighbor on the axis side unless the model repeats.
            if(showAxis(cell,model)) {
              axisGraphic = new AxisGraphic(model, coordinateSystem, cell, false);
              if (isHorizontal) {
                horizontalAxes.add(axisGraphic);
              } else {
                verticalAxes.add(axisGraphic);
              }
              finishCreateAxis(graphic, axisGraphic, result, specsAxesAddedFor, model);
              Log.finer("Layout", "createAxisGraphics", "Added facet axis to cell: " 
                              + cell.getCellKey() + " at level " + cell.getLevel());
            }
          } else if(!isUnstructuredFacetAxisBuilt){
            // Spans the root instead of the current cell, so a single axis serves the whole
            // unstructured facet.
            axisGraphic = new UnstructuredCellAxisGraphic(model, coordinateSystem, root);
            finishCreateAxis(graphic, axisGraphic, result, specsAxesAddedFor, model);
            isUnstructuredFacetAxisBuilt = true;
          }
        }
      }
    }
    return result;
  }
  /**
   * Adds major and minor grid lines for each leaf axis model, then major facet grid lines for each
   * facet label model that asks for them. Every grid line is added to the element's parent and
   * attached to the root.
   */
  private void createGridLineGraphics(ElementGraphic graphic, ArrayList horizontalAxes, ArrayList verticalAxes) {
    GridLineGraphic gridLineGraphic;
    Graphic parent = graphic.getParent();
    for (Iterator iterator = axisModels.iterator(); iterator.hasNext();) {
      AxisModel model = (AxisModel) iterator.next();
      ScaleSystemManager scaleSystemManager = model.getScaleSystemManager();
      if (model.hasGrid(TickModel.MAJOR)) {
        gridLineGraphic = new GridLineGraphic(model,TickModel.MAJOR,false, scaleSystemManager);
        parent.addChild(gridLineGraphic);
        gridLineGraphic.setRootCell(root);
      }
      if (model.hasGrid(TickModel.MINOR)) {
        gridLineGraphic = new GridLineGraphic(model,TickModel.MINOR,false, scaleSystemManager);
        parent.addChild(gridLineGraphic);
        gridLineGraphic.setRootCell(root);
      }
    }
    // Vertical axes go into the map first, then horizontal ones. Each list keeps the order in
    // which its axes were created.
    Map<AxisModel, List<AxisGraphic>> axisMap = new HashMap<AxisModel, List<AxisGraphic>>();
    addToMap(axisMap, verticalAxes);
    addToMap(axisMap, horizontalAxes);
    Iterator labelsIterator = facetLabelMap.values().iterator();
    while (labelsIterator.hasNext()) {
      FacetLabel facetLabel = (FacetLabel) labelsIterator.next();
      if (facetLabel != null) {
        AxisModel[] axisModels = facetLabel.getModels();
        for (int i = 0; i < axisModels.length; i++) {
          if (axisModels[i].hasGrid(TickModel.MAJOR)) {
            FacetLayoutSpecification spec = 
              ((AbstractSpecification)(axisModels[i].getIdentifier())).findAncestorOfType(FacetLayoutSpecification.class);
            // Facet axis graphics are passed only when the model's specification has a facet
            // layout ancestor containing a table layout; otherwise the grid line gets null.
            List<AxisGraphic> axisGraphics = spec != null && 
              spec.findDescendantsOfType(TableLayoutSpecification.class).length > 0 ? axisMap.get(axisModels[i]) : null;
            gridLineGraphic = new GridLineGraphic(axisModels[i],TickModel.MAJOR,true, graphic.getScaleSystemManager(), axisGraphics);
            // Horizontal facet grid lines also get every horizontal facet axis, not only those of
            // their own model.
            if(axisModels[i].isHorizontal()) {
              gridLineGraphic.setHorizontalAxisGraphics(horizontalAxes);
            }
            parent.addChild(gridLineGraphic);
            gridLineGraphic.setRootCell(root);
          }
        }
      } // if (facetLabel != null)
    }
  }
  /**
   * Groups axis graphics by their model, keeping encounter order within each group.
   */
  private void addToMap(Map<AxisModel, List<AxisGraphic>> axisMap, ArrayList axesList) {
    Iterator verticalAxesIterator = axesList.iterator();
    while(verticalAxesIterator.hasNext()) {
      AxisGraphic axisGraphic = (AxisGraphic)verticalAxesIterator.next();
      AxisModel key = axisGraphic.getModel();
      List<AxisGraphic> list = axisMap.get(key);
      if(list == null) {
        list = new ArrayList<AxisGraphic>();
        axisMap.put(key, list);
      }
      list.add(axisGraphic);
    }
  }
  /**
   * Each external axis gets two rectangles: one across its own cell and one across the whole inner
   * bounds. Both share the band that getPosition assigns perpendicular to the axis.
   */
  private void finalizeExternalAxes(Rectangle2D inner, List axisGraphics) throws VisualizationException {
    for (Iterator iterator = axisGraphics.iterator(); iterator.hasNext();) {
      AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
      if (axisGraphic.isInsideCoordinateSystem()) continue;
      AxisModel model = axisGraphic.getModel();
      Location location = model.getTransformedAxisLocation();
      Cell cell = axisGraphic.getCell();
      // Outer parts are shown only where showAxis holds, for example on the edge cells of a
      // non-repeating axis.
      axisGraphic.setShowOuterParts(showAxis(cell,model));
      Rectangle2D cellBounds = cell.getBounds(true);
      Range position = getPosition(axisGraphic, axisGraphics, inner);
      if (location.isHorizontal()) {
        Rectangle2D bounds = new Rectangle2D.Double(cellBounds.getX(), position.getMin(), 
                                                    cellBounds.getWidth(), position.getRange());
        Rectangle2D combinedBounds = new Rectangle2D.Double(inner.getX(), position.getMin(), 
                                                            inner.getWidth(), position.getRange());
        axisGraphic.setBounds(bounds, combinedBounds);
      } else {
        Rectangle2D bounds = new Rectangle2D.Double(position.getMin(), cellBounds.getY(), 
                                                    position.getRange(), cellBounds.getHeight());
        Rectangle2D combinedBounds = new Rectangle2D.Double(position.getMin(), inner.getY(), 
                                                            position.getRange(), inner.getHeight());
        axisGraphic.setBounds(bounds, combinedBounds);
      }
    }
  }

  /**
   * Internal axes sit right against their own cell. With cell bounds (100, 50, 200, 150) and size
   * 30, an X axis gets (100, 200, 200, 30) and a Y axis gets (70, 50, 30, 150), while the opposite
   * sides use cell minY minus size or cell maxX.
   */
  private void finalizeInternalAxes(Rectangle2D inner, List axisGraphics) {
    for (Iterator iterator = axisGraphics.iterator(); iterator.hasNext();) {
      AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
      if (axisGraphic.isInsideCoordinateSystem()) continue;
      AxisModel model = axisGraphic.getModel();
      Location location = model.getTransformedAxisLocation();
      double size = axisGraphic.getModel().getSize();
      Cell cell = axisGraphic.getCell();
      axisGraphic.setShowOuterParts(showAxis(cell,model));
      Rectangle2D cellBounds = cell.getBounds(true);
      Rectangle2D bounds;
      Rectangle2D combinedBounds;
      if (location == AxisLocation.XOPPOSITE) {
        double y = cellBounds.getMinY() - size;
        bounds = new Rectangle2D.Double(cellBounds.getMinX(), y, cellBounds.getWidth(), size);
        combinedBounds = new Rectangle2D.Double(inner.getX(), y, inner.getWidth(), size);
      } else if (location == AxisLocation.YOPPOSITE) {
        double x = cellBounds.getMaxX();
        bounds = new Rectangle2D.Double(x, cellBounds.getMinY(), size, cellBounds.getHeight());
        combinedBounds = new Rectangle2D.Double(x, inner.getMinY(), size, inner.getHeight());
      } else if (location == AxisLocation.X) {
        double y = cellBounds.getMaxY();
        bounds = new Rectangle2D.Double(cellBounds.getMinX(), y, cellBounds.getWidth(), size);
        combinedBounds = new Rectangle2D.Double(inner.getX(), y, inner.getWidth(), size);
      } else {
        double x = cellBounds.getMinX() - size;
        bounds = new Rectangle2D.Double(x, cellBounds.getY(), size, cellBounds.getHeight());
        combinedBounds = new Rectangle2D.Double(x, inner.getY(), size, inner.getHeight());
      }
      axisGraphic.setBounds(bounds, combinedBounds);
    }
  }

  /**
   * Registers the axis with the element's parent, attaches it to the root and records it in the
   * caller's result and model set.
   */
  private void finishCreateAxis(ElementGraphic graphic, AxisGraphic axisGraphic, LinkedList result, 
                                Set specsAxesAddedFor, AxisModel model) {
    graphic.getParent().addChild(axisGraphic);
    axisGraphic.setRootCell(root);
    result.add(axisGraphic);
    specsAxesAddedFor.add(model);
  }

  /**
   * The corner graphic is built only when the element has a specification whose graph contains a
   * table layout. autoFitType is taken from that first table layout, which is the only place it
   * gets set.
   */
  private void addCornerGraphic(ElementGraphic graphic, ArrayList horizontalAxes, ArrayList verticalAxes) {
    AxisGraphic []  horizAxes = (AxisGraphic []) horizontalAxes.toArray(new AxisGraphic[horizontalAxes.size()]);
    AxisGraphic []  vertAxes = (AxisGraphic []) verticalAxes.toArray(new AxisGraphic[verticalAxes.size()]);
    ElementSpecification spec = (ElementSpecification) graphic.getIdentifier();
    if(spec == null) return;
    Specification graph = spec.findAncestorOfType(GraphSpecification.class);
    Specification [] cornerSpec = graph.findDescendantsOfType(TableLayoutSpecification.class);
    if(cornerSpec.length == 0) return;
    autoFitType = ((TableLayoutSpecification)cornerSpec[0]).getAutoFit();
    TableCornerGraphic cornerGraphic = new TableCornerGraphic(horizAxes, vertAxes, 
                            cornerLabel, (TableLayoutSpecification) cornerSpec[0]);
    cornerGraphic.setStyle(cornerStyle);
    cornerGraphic.setLabelStyle(cornerLabelStyle);
    graphic.getParent().addChild(cornerGraphic);
  }

  /**
   * Maps the smallest cell extent to a gap in pixels: below 20 gives 0, below 60 gives 5, below
   * 100 gives 15, otherwise 20.
   */
  private float getGoodGapFor(double cellExtent) {
    if (cellExtent < 20) return 0;
    else if (cellExtent < 60) return 5;
    else if (cellExtent < 100) return 15;
    else return 20;
  }
  /**
   * Axes inside the coordinate system are skipped here and later land among the external axes,
   * whose finalizer also skips them.
   */
  private List getInternalAxes(ElementGraphic graphic)  {
    List result = new LinkedList();
    Dimension totalCellCounts = root.getSizeInUnits();
    for (Iterator iterator = graphic.getChildrenOfType(AxisGraphic.class).iterator(); iterator.hasNext();) {
      AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
      if (axisGraphic.isInsideCoordinateSystem()) continue;
      AxisModel model = axisGraphic.getModel();
      Location location = model.getTransformedAxisLocation();
      Dimension thisCellCounts = axisGraphic.getCell().getSizeInUnits();
      // Counts how many copies of the axis cell fit across the table. For example, a 6 by 2 unit
      // table and a 1 by 1 axis cell give hCount 6 and vCount 2; a zero-sized cell gives 0.
      int hCount = thisCellCounts.width == 0 ? 0 : totalCellCounts.width / thisCellCounts.width;
      int vCount = thisCellCounts.height == 0 ? 0 : totalCellCounts.height / thisCellCounts.height;
      if (isSpaceNeededForInternalAxis(model, axisGraphic, location, vCount, hCount)) {
        result.add(axisGraphic);
      }
    }
    return result;
  }
  /**
   * Chooses a leaf size in a fixed order: explicit style width and height, then style width with
   * height from the aspect, then style height with width from the aspect, and otherwise the
   * preferred size fitted to the aspect.
   */
  private Dimension2D getLeafCellSize(Double aspect, Style cellStyle) {
    boolean zeroD = graphic.getAesthetics().getCoordinates().getNumDimensions() == 0;
    Dimension prefSize = graphic.getPreferredSize();
    float prefWidth = prefSize.width;
    float prefHeight = prefSize.height;
    // The user size is resolved against the element's preferred width and height separately, so a
    // relative length scales each one.
    if (userSize != null)
      prefWidth = userSize.getValueInPixels(prefWidth);
    if (userSize != null)
      prefHeight = userSize.getValueInPixels(prefHeight);
    float widthFromStyle = cellStyle.getWidth(prefWidth);
    float heightFromStyle = cellStyle.getHeight(prefHeight);
    // The sum is NaN if either value is NaN, so this branch requires both values from the style.
    if (!Float.isNaN(widthFromStyle + heightFromStyle)) { // width and height are both given
      return new DoubleDimension2D(widthFromStyle, heightFromStyle);
    } else if (!Float.isNaN(widthFromStyle)) { // just width is given
      prefWidth = widthFromStyle;
      if (aspect != null) {
        // Aspect is height over width. For example, a width of 200 with aspect 0.5 gives a height
        // of 100.
        prefHeight = (widthFromStyle) * aspect.floatValue();
      }
      return new DoubleDimension2D(prefWidth, prefHeight);
    } else if (!Float.isNaN(heightFromStyle)) {
      prefHeight = heightFromStyle;
      if (aspect != null) {
        prefWidth = heightFromStyle / aspect.floatValue();
      }
      return new DoubleDimension2D(prefWidth, prefHeight);
    } else {
      if (aspect == null) {
        return new DoubleDimension2D(prefWidth, prefHeight);
      }
      DoubleDimension2D result;
      // The preferred box is shrunk to the aspect. For example, 400 by 300 with aspect 1 exceeds
      // 300/400 = 0.75, which gives 300 by 300; with aspect 0.5 it gives 400 by 200.
      if (aspect > (prefHeight / prefWidth))
        result = new DoubleDimension2D(prefHeight / aspect, prefHeight);
      else
        result = new DoubleDimension2D(prefWidth, prefWidth * aspect);
      // The minimum leaf size is combined in only for automatically sized cells, never when the
      // user fixed a size or the coordinates have no dimensions.
      if (userSize == null && !zeroD) {
        return DoubleDimension2D.union(result, MINLEAFSIZE);
      }
      return result;
    }
  }
  /**
   * Computes the band perpendicular to an external axis. The inner bounds are first widened by the
   * sizes of axes on lower-level cells, which sit nearer the cells, so the target lies outside
   * them. Each model is counted once, on the side given by its location.
   */
  private Range getPosition(AxisGraphic target, List axisGraphics, Rectangle2D inner)
          throws VisualizationException {
    double x = inner.getX();
    double y = inner.getY();
    double width = inner.getWidth();
    double height = inner.getHeight();
    int level = target.getCell().getLevel();
    List<AxisGraphic> outerAxes = new LinkedList<AxisGraphic>();
    Location  ourLocation = target.getModel().getTransformedAxisLocation();
    Set specsAccountedFor = new HashSet();
    for (Iterator iterator = axisGraphics.iterator(); iterator.hasNext();) {
      AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
      Location location = axisGraphic.getModel().getTransformedAxisLocation();
      int axisLevel = axisGraphic.getCell().getLevel();
      // For example, if a level-0 Y axis of size 40 exists and inner x is 100, then x becomes 60;
      // a level-1 Y axis of size 30 gets the range 30 to 60.
      if (axisLevel < level) {
        if (!specsAccountedFor.contains(axisGraphic.getModel())) {
          double size = axisGraphic.getModel().getSize();
          if (location == AxisLocation.Y) {
            x -= size;
            width += size;
          } else if (location == AxisLocation.YOPPOSITE) {
            width += size;
          } else if (location == AxisLocation.X){
            height += size;
          } else {
            y -= size;
            height += size;
          }
          specsAccountedFor.add(axisGraphic.getModel());
        }
      } else if (axisLevel > level) {
        // Higher-level axes on the same side lie further out. Their tick space can be borrowed
        // where their label for this cell's category is blank.
        if (location == ourLocation)
          outerAxes.add(axisGraphic);
      }
    }

    double size = target.getModel().getSize();
    // Sorting by level from inner to outer, together with the break below, means only an unbroken
    // run of levels with blank labels is added to the size.
    Collections.sort(outerAxes, AXES_IN_TO_OUT);
    CellKey targetCell = target.getCell().getCellKey();
    int ourLevel = target.getCell().getLevel();
    // One slot per level up to the root's level, where -1 marks a level that offers no space.
    double outerSizes[] = new double[target.getCell().getRoot().getLevel()+1];
    Arrays.fill(outerSizes, -1);
    for (AxisGraphic otherAxis : outerAxes) {
      int otherLevel = otherAxis.getCell().getLevel();
      String outerCategory = targetCell.get(otherLevel-ourLevel-1);
      if (otherAxis.isTickLabelBlank(outerCategory)) {
        outerSizes[otherLevel] = Math.max(outerSizes[otherLevel], otherAxis.getTickSpaceAvailable());
      }
    }
    for (int i = ourLevel+1; i < outerSizes.length; i++) {
      if (outerSizes[i] < 0)  break;
      size += outerSizes[i];
    }

    if (ourLocation == AxisLocation.Y) {
      return new Range(x - size, x);
    } else if (ourLocation == AxisLocation.YOPPOSITE){
      return new Range(x + width, x + width + size);
    } else if (ourLocation == AxisLocation.X){
      return new Range(y + height, y + height + size);
    } else {
      return new Range(y - size, y);
    }
  }
  /**
   * Returns the user aspect if given. Otherwise missing scales become NaN ranges and the
   * coordinates decide, possibly returning null.
   */
  private Double getPreferredAspect(Coordinates coords, Scale [] scales) {
    if (userAspect != null) return userAspect;
    double xRange = Double.NaN;
    double yRange = Double.NaN;
    if (scales != null && scales.length > 0) {
      xRange = scales[0].getTransformedRange().getRange();
    }
    if (scales != null && scales.length > 1) {
      yRange = scales[1].getTransformedRange().getRange();
    }
    return coords.getPreferredAspectRatio(xRange, yRange);
  }                                                               
  /**
   * Adds the size of each distinct model whose orientation differs from the given one, so repeated
   * copies of a model count once.
   */
  private float getSpaceTakenByPerpendicularAxes(Graphic graphic, boolean isHorizontal) {
    Set alreadyCounted = new HashSet();
    float spaceTakenByPerpendicularAxes = 0;
    for (Iterator iterator = graphic.getChildrenOfType(AxisGraphic.class).iterator(); iterator.hasNext();) {
      AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
      AxisModel model = axisGraphic.getModel();
      if (model.isHorizontal() != isHorizontal) {
        if (!alreadyCounted.contains(model)) {
          spaceTakenByPerpendicularAxes += model.getSize();
          alreadyCounted.add(model);
        }
      }
    }
    return spaceTakenByPerpendicularAxes;
  }
  /**
   * Adds the sizes of external axes per side, counting each varset dimension once per side. For
   * example, X axes for dimension 0 repeated on three cells with size 20 add 20, and an X axis for
   * dimension 1 of size 15 brings the total to 35.
   */
  private CellSpacing getSpacingForExternalAxes(List axes) {
    CellSpacing result = new CellSpacing();
    Set [] processedDimensions = { 
      new HashSet<Integer>(), new HashSet<Integer>(), 
      new HashSet<Integer>(), new HashSet<Integer>() 
    };
    for (Iterator iterator = axes.iterator(); iterator.hasNext();) {
      AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
      if (axisGraphic instanceof UnstructuredCellAxisGraphic || axisGraphic.isInsideCoordinateSystem()) {
        /*unstructured cell axes will be rendered using cell dimensions. So spacing need not be added
          for those axes*/
        continue;
      }
      Integer dimension = new Integer(axisGraphic.getModel().getVarsetDimension());
      Location location = axisGraphic.getModel().getTransformedAxisLocation();
      double size = axisGraphic.getModel().getSize();
      int index = location.getIndex();
      // Only location indexes below 4 have a slot in the per-side sets; other locations add no
      // spacing.
      if(index < 4 && !processedDimensions[location.getIndex()].contains(dimension)) {
        if (location == AxisLocation.X) {
          result.spacingVertical += size;
        } else if (location == AxisLocation.XOPPOSITE) {
          result.spacingVerticalOpposite += size;
        } else if (location == AxisLocation.Y) {
          result.spacingHorizontal += size;
        } else {
          result.spacingHorizontalOpposite += size;
        }
        processedDimensions[location.getIndex()].add(dimension);
      }
    }
    return result;
  }

  /**
   * Takes the maximum size per side rather than the sum, since every gap between leaf cells must
   * fit the widest repeated axis on that side.
   */
  private CellSpacing getSpacingForInternalAxes(List axes) {
    CellSpacing result = new CellSpacing();
    for (Iterator iterator = axes.iterator(); iterator.hasNext();) {
      AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
      if (axisGraphic.isInsideCoordinateSystem()) continue;
      AxisModel model = axisGraphic.getModel();
      Location location = model.getTransformedAxisLocation();
      float size = model.getSize();
      if (location == AxisLocation.X) {
        result.spacingVertical = Math.max(result.spacingVertical, size);
      } else if (location == AxisLocation.XOPPOSITE) {
        result.spacingVerticalOpposite = Math.max(result.spacingVerticalOpposite, size);
      } else if (location == AxisLocation.Y) {
        result.spacingHorizontal = Math.max(result.spacingHorizontal, size);
      } else if (location == AxisLocation.YOPPOSITE) {
        result.spacingHorizontalOpposite =Math.max(result.spacingHorizontalOpposite, size);
      }
    }
    return result;
  }
  /**
   * Starts from the root bounds and grows to cover every axis that has bounds; axes without bounds
   * are ignored.
   */
  private Rectangle2D getTotalBounds() {
    Rectangle2D current = root.getBounds(false);
    assert current != null;
    for (Iterator iterator = graphic.getChildrenOfType(AxisGraphic.class).iterator(); iterator.hasNext();) {
      AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
      Rectangle2D bounds = axisGraphic.getBounds();
      if (bounds != null) {
        current = current.createUnion(bounds);
      }
    }
    return current;
  }
  private boolean hasNeighbor(AxisModel model, Cell cell) {
    Location cellLocation = model.getTransformedAxisLocation();
    // A null location is treated as having a neighbor, which leaves the visibility decision to the
    // other showAxis conditions.
    return  cellLocation == null || cell.hasNeighbor(cellLocation);
  }
  /**
   * Only repeating axes on leaf cells need room between cells, and only if cells are repeated
   * across the axis. A horizontal axis needs more than one row (vCount > 1); a vertical axis needs
   * more than one column.
   */
  private boolean isSpaceNeededForInternalAxis(AxisModel model, AxisGraphic axisGraphic, Location location, int vCount, int hCount) {
    if (!model.getRepeat()) {
      return false;
    } else if (!axisGraphic.getCell().isLeaf()) {
      return false;
    }
    if (location.isHorizontal()) {
      return vCount > 1;
    } else {
      return hCount > 1;
    }
  }
  /**
   * Structured and transposed faceting uses the table layout when the element qualifies, otherwise
   * the structured one. The coordinates method uses the coordinates layout with the statistic, and
   * any other method uses the unstructured layout.
   */
  private CellLayout makeCellLayoutAlgorithm() throws VisualizationException {
    CellLayout result;
    Style cellStyle = graphic.getCellStyle();
    if (useStructured()) {
      if(CellTreeTableLayout.canBeUsed(graphic)) {
        result = new CellTreeTableLayout(facetLabelMap, root, graphic, topDown, cellStyle, autoFitType);
      } else {
        result = new CellTreeStructuredLayout(facetLabelMap, root, topDown, cellStyle);
      }
    } else if(method == FacetMethodType.COORDINATES) {
      CellTreeCoordinatesLayout ctcl = new CellTreeCoordinatesLayout(root, cellStyle);
      ctcl.setStatistic(statistic);
      result = ctcl;
    } else {
      result = new CellTreeUnstructuredLayout(facetLabelMap, root, graphic, topDown, cellStyle);
    }
    return result;
  }
  private void setPreferredCellSizes(CellLayout result, Double aspect) {
    // Auto-fitting table layouts size cells themselves, so they get no preferred size. This
    // includes a null autoFitType, because only NONE is excluded.
    if(result instanceof CellTreeTableLayout && autoFitType != AutoFitType.NONE) {
      result.setPreferredCellSize(null);
    }
    else {
      result.setPreferredCellSize(getLeafCellSize(aspect, graphic.getCellStyle()));
    }
  }
  private FacetLabel makeDefaultLabel(Length defaultGap) {
    // Default labels carry no models, so they add gaps but no facet axes or grid lines.
    return new FacetLabel(null, new AxisModel[0], defaultGap, Style.getDefaultFrameStyle());
  }
  /**
   * Compares the total characters of tick labels. For example, ["Jan", "Feb"] (6) beats ["1", "2"]
   * (2), equal totals give false, and a missing B always gives true.
   */
  private boolean nastier(List ticksA, List ticksB) {
    if (ticksB == null) {
      return true;
    } else {
      int totalLengthA = 0;
      for (Iterator iterator = ticksA.iterator(); iterator.hasNext();) {
        Tick tick = (Tick) iterator.next();
        totalLengthA += tick.getLabel().length();
      }
      int totalLengthB = 0;
      for (Iterator iterator = ticksB.iterator(); iterator.hasNext();) {
        Tick tick = (Tick) iterator.next();
        totalLengthB += tick.getLabel().length();
      }       
      return totalLengthA > totalLengthB;
    }
  }
  private boolean needToBuildAxisGraphics(ElementGraphic graphic) {
    return graphic.getChildrenOfType(AxisGraphic.class).isEmpty();
  }
  private boolean needToBuildGridLineGraphics(ElementGraphic graphic) {
    if (graphic.getChildrenOfType(GridLineGraphic.class).isEmpty()) {
      return true;
    } else {
      return false;
    }
  }
  /**
   * Resets every axis size, then runs two passes. In each pass only the tick set with the longest
   * labels per model is measured, and sizes only grow. The second pass sees the perpendicular
   * sizes found in the first.
   */
  private void setAxisSpecificationSizes(Graphic graphic, Dimension2D availableSpace, 
                                         boolean unrestrictedSpace) throws VisualizationException {
    List axisGraphics = graphic.getChildrenOfType(AxisGraphic.class);
    Log.fine("Layout", "setAxisSpecificationSizes", "Processing " + axisGraphics.size() + " axes");
    for (Iterator iterator = axisGraphics.iterator(); iterator.hasNext();) {
      AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
      AxisModel model = axisGraphic.getModel();
      model.setSizeInPixels(0);
      model.setTitleSize(0);
    }
    final int PASSES = 2;
    List<AxisModel> horizontalAxes = new ArrayList<AxisModel>();
    List<AxisGraphic> verticalAxes = new ArrayList<AxisGraphic>();
    Dimension totalCellCounts = root.getSizeInUnits();
    Log.fine("Layout", "setAxisSpecificationSizes", "Starting to set sizes. Total cell size is " + totalCellCounts);
    for (int i = 0; i < PASSES; i++) {
      Map evaluated = new HashMap();
      for (Iterator iterator = axisGraphics.iterator(); iterator.hasNext();) {
        AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
        if (axisGraphic.isInsideCoordinateSystem()) continue;
        AxisModel model = axisGraphic.getModel();
        Log.finer("Layout", "setAxisSpecificationSizes", "Setting size for " + model.getIdentifier());
        // With unlimited space perpendicular axes are ignored. Otherwise their space is shared out
        // in proportion to the cell's share of the root.
        float spaceTaken = unrestrictedSpace ? 0 : getSpaceTakenByPerpendicularAxes(graphic, model.isHorizontal());
        Log.finest("Layout", "setAxisSpecificationSizes", "  space Taken = " + spaceTaken);
        List ticks = axisGraphic.getTicks();
        List evaluatedTicks = (List) evaluated.get(model);
        if (nastier(ticks, evaluatedTicks)) {
          float[] size;
          Rectangle2D cellBounds = axisGraphic.getCell().getBounds(true);
          double axisLength;
          double perpendicularSize;
          if (model.isHorizontal()) {
            // For example, a cell 200 wide in a root 800 wide, with 80 pixels of vertical axes,
            // gives an axis length of 200 - 80 * 200 / 800 = 180.
            axisLength = cellBounds.getWidth() - spaceTaken * cellBounds.getWidth() / root.getBounds(true).getWidth();
            perpendicularSize = availableSpace.getHeight();
          } else {
            axisLength = cellBounds.getHeight() - spaceTaken * cellBounds.getHeight() / root.getBounds(true).getHeight();
            perpendicularSize = availableSpace.getWidth();
          }
          if(unrestrictedSpace) {
            // With no bounds, every axis is offered a fixed perpendicular room of 1000 pixels.
            perpendicularSize = 1000;
          }
          size = axisGraphic.getPreferredSizes((float) axisLength, (float) perpendicularSize);
          Log.finest("Layout", "setAxisSpecificationSizes", "  preferredSizes = " + size[0] + ", " + size[1]);
          if (size[0] > model.getSize()) {
            Log.finest("Layout", "setAxisSpecificationSizes", "  using set size");
            model.setSizeInPixels(Math.max(size[0], model.getSize()));
            model.setTitleSize((float) Math.max(size[1], model.getTitleSize()));
          }
          evaluated.put(model, ticks);
        }
        // The lists are filled only on the first pass. Horizontal models are kept only when they
        // have a visible size, while every vertical graphic is kept, so a model can appear more
        // than once.
        if (i == 0) {
          if (model.isHorizontal()) {
            if (model.getSize() > 0.01) {
              horizontalAxes.add(model);
            }
          } else {
            verticalAxes.add(axisGraphic);
          }
        }
      }
    }
    adjustForVerticalAxisLabels(graphic, verticalAxes, horizontalAxes);
    Log.fine("Layout", "setAxisSpecificationSizes", "Finished setting sizes");
  }

  /**
   * Applies only to table layouts with a corner graphic and with both vertical and horizontal
   * axes.
   */
  private void adjustForVerticalAxisLabels(Graphic graphic, 
    List<AxisGraphic> verticalAxes, List<AxisModel> horizontalAxes) {
    List cornerGraphics = graphic.getChildrenOfType(TableCornerGraphic.class);
    if(cornerGraphics.isEmpty() || verticalAxes.isEmpty() 
      || horizontalAxes.isEmpty()) {
      return;
    }
    TableCornerGraphic cornerGraphic = (TableCornerGraphic)cornerGraphics.get(0);
    // get label group height for all vertical axes
    double [] heights = getAxisLabelHeights(verticalAxes, cornerGraphic);
    // get height of horiz axes
    float height = getHorizontalAxisHeight(horizontalAxes);
    // adjust for highest label
    adjustForHighestLabel(heights, height, verticalAxes, cornerGraphic);
  }

  /**
   * Widens the vertical axes below the highest corner label until that label
   * no longer exceeds the horizontal axis height, repeating for the next highest.
   */
  private void adjustForHighestLabel(double [] heights, float height,
               List<AxisGraphic> verticalAxes, TableCornerGraphic cornerGraphic) {
    // Ties go to the lowest index, and all-zero heights give index 0.
    int index = getIndexOfMax(heights);
    double maxLabelHeight = heights[index];
    // A label no more than 1 pixel taller than the horizontal axes fits and needs no widening.
    if(maxLabelHeight <= height + 1) { // groups labels will not be displayed
      return;
    }
    int i;
    float [] origSize = new float[heights.length];
    Length [] widths = new Length[heights.length];
    AxisModel [] models =  new AxisModel [heights.length];
    // Collects the target axis and the run of zero-height axes directly before it. The loop ends
    // at the first earlier nonzero entry or at -1, so i + 1 is the first index of the group.
    for(i = index; i >=0; i--) {
      if (i != index && heights[i] != 0)
        break;
      AxisModel model = verticalAxes.get(i).getModel();
      models[i] = model;
      origSize[i] = model.getSize();
      widths[i] = model.getTickLabelStyle().getSizeAsLength();
    }
    // Stores the new height so the next maximum can be found. The method recurses only when the
    // maximum moves to another index, which keeps repeated work bounded.
    heights[index] = modifyVerticalAxisLabelWidth(cornerGraphic, verticalAxes.get(index), 
                          models, index, i + 1, widths, origSize, maxLabelHeight);
    if(getIndexOfMax(heights) != index) {
      adjustForHighestLabel(heights, height, verticalAxes, cornerGraphic);
    }
  }

  /**
   * Returns the first index of the largest positive value, or 0 when none is positive.
   */
  private int getIndexOfMax(double [] heights) {
    double max = 0;
    int index = 0;
    for(int i = 0;i < heights.length; i++) {
      if(heights[i] > max) {
        index = i;
        max = heights[i];
      }
    }
    return index;
  }

  /**
   * Tries widening a group of vertical axes. Each non-empty axis is first set to its tick label
   * style width, measured against 1000 pixels, and the corner label is measured. If that reduces
   * the label height, the extra width is spread evenly over the group; otherwise the original
   * sizes are restored.
   */
  private double  modifyVerticalAxisLabelWidth(TableCornerGraphic cornerGraphic,
      AxisGraphic axisGraphic, AxisModel[] axisModels, int index, int i, Length[] widths, float[] origSize, double maxLabelHeight) {
    int origWidth = 0;
    int nonZeroCount = 0;
    for(int j = i; j <= index; j++) {
      if(origSize[j] > 0.1 && widths[j] != null) {
        axisModels[j].setSizeInPixels(widths[j].getValueInPixels(1000));
        // The compound assignment narrows each sum to int, so fractional sizes are dropped as they
        // accumulate.
        origWidth += origSize[j];
        nonZeroCount++;
      }
    }
    if(nonZeroCount == 0) {
      return  maxLabelHeight;
    }
    //calculate the new maxheight. if(newHeight < maxHeight) incr the widths 
    Dimension2D dim = cornerGraphic.getPreferredSizeForLabel(axisGraphic);
    double max = dim.getHeight();
    if(max <  maxLabelHeight -1) {
      maxLabelHeight = (float)max;
      // For example, two axes originally 50 wide each (100 in total) with a measured label width
      // of 160 get delta 30.1, so each becomes 80.1.
      float delta = (float)(dim.getWidth() - origWidth)/nonZeroCount;
      delta += 0.1f;
      for(int j = i; j <= index; j++) {
        if(origSize[j] > 0.1 && widths[j] != null) {
          origSize[j] += delta;
          axisModels[j].setSizeInPixels(origSize[j]);
        }
      }
    }
    else {
      for(int j = i; j <= index; j++) {
        axisModels[j].setSizeInPixels(origSize[j]);
      }
    }
    return maxLabelHeight;
  }

  /**
   * The horizontal axes are stacked, so their sizes add up to the height available for corner
   * labels.
   */
  private float getHorizontalAxisHeight(List<AxisModel> horizontalAxes) {
    float height = 0;
    for (AxisModel axisModel : horizontalAxes) {
      height += axisModel.getSize();
    }
    return height;
  }

  private double [] getAxisLabelHeights(
      List<AxisGraphic> verticalAxes, TableCornerGraphic cornerGraphic) {
  Dimension2D size;
  double [] heights = new double[verticalAxes.size()];
  for(int i = 0; i < heights.length; i++) {
    size = cornerGraphic.getPreferredSizeForLabel(verticalAxes.get(i));
    // Axes without a corner label measurement count as zero height, so they can join the group of
    // the axis above them.
    heights[i] = size == null ? 0 : size.getHeight();
  }
  return heights;
  }

  /**
   * An axis is shown if its model repeats, if its cell is a leaf of a 3D element, or if the cell
   * has no neighbor on the axis side, which is the table edge.
   */
  private boolean showAxis(Cell cell,AxisModel model) {            
      return model.getRepeat() || (cell.isLeaf()&& graphic.is3D()) || !hasNeighbor(model, cell);
  }

  private boolean useStructured() throws TooManyCellsException {
    // A single-cell root and a null method both count as structured, so only coordinates and
    // unstructured methods on a real facet tree avoid it.
    return getRootCell().isLeaf() || method == null || method == FacetMethodType.STRUCTURED || method == FacetMethodType.TRANSPOSED;
  }
  /**
   * Copies cell layouts pairwise in the order of the recursive iteration and stops at the shorter
   * tree, so both trees need the same shape for the cells to match.
   */
  public void copyLayoutFrom(ElementGraphic existing) throws VisualizationException {
    Log.fine("Layout", "copyLayoutFrom", "Copying from  " + existing);
    if(root == null) {
      buildCellTree();
    }
    Cell sourceRoot = existing.getRootCell();
    Iterator source = sourceRoot.getRecursiveCellIterator(false);
    Iterator dest = root.getRecursiveCellIterator(false);
    while(source.hasNext() && dest.hasNext()) {
      Cell sourceCell = (Cell) source.next();
      Cell destCell = (Cell) dest.next();
      destCell.copyLayoutFrom(sourceCell);
    }
    // Edges are rebuilt from the copied bounds, as at the end of build, so the graphics see the
    // new positions.
    graphic.setRootCell(root);
    root.setEdgesForChildrenUsingBounds();
    Log.fine("Layout", "copyLayoutFrom", "finish");
  }
  
  public void setStatistic(PositionStatistic statistic) {
    this.statistic = statistic;
  }
  
  /**
   * Sorts by ascending cell level, so axes nearer the cells come before axes further out.
   */
  private final static Comparator<? super AxisGraphic> AXES_IN_TO_OUT = new Comparator<AxisGraphic>() {
    public int compare(AxisGraphic first, AxisGraphic second) {
      return first.getCell().getLevel() - second.getCell().getLevel();
    }
  };
}
