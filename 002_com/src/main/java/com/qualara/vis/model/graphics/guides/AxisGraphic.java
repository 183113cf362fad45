package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.facets.CellKey;
import com.qualara.vis.model.graphics.geometry.CoordinateSystemDependentGraphic;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.model.scales.transform.ScaleTransform;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.FontUtility;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.util.TextContext;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.primitives.AxisPrimitive;
import com.qualara.vis.view.primitives.ShapeUtilities;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.ticks.PlacedTicks;
import com.qualara.vis.view.ticks.TickLabelBoundsProvider;
import com.qualara.vis.view.ticks.TickLabelBuilder;
import com.qualara.vis.view.ticks.TickModel;
import com.qualara.vis.view.transform.CompositeTransform;
import com.qualara.vis.view.transform.OurAffineTransform;
import com.qualara.vis.view.transform.ParallelTransform;
import com.qualara.vis.view.transform.PartialTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AxisGraphic extends CoordinateSystemDependentGraphic implements TickLabelBoundsProvider {

  /**
   * The cell for the axis. NOTE that this is <i>not</i> necessarily a leaf cell.
   *
   */
  protected final Cell cell;
  /**
   * The model
   */
  protected final AxisModel model;

  private final boolean axesOutside;

  private boolean showOuterParts = true;

  private Rectangle2D bounds;

  private Rectangle2D combinedBounds;

  private PlacedTicks placedTicks;

  private TickLabelBuilder tickLabelBuilder;

  public AxisGraphic(final AxisModel model, final ScaleSystemManager coordinateSystem,
          final Cell cell, final boolean axesOutside) {
    super(coordinateSystem);
    this.model = model;
    this.cell = cell;
    this.axesOutside = axesOutside;
    setStyle(model.getStyle());
    setIdentifier(model.getIdentifier());
    zDrawOrder = model.getZDrawOrder();
    defaultDrawOrder = -1;
  }

  public Rectangle2D getBounds() {
    if (bounds == null) {
      return super.getBounds();
    }
    return bounds;
  }

  public Cell getCell() {
    return cell;
  }

  public AxisModel getModel() {
    return model;
  }

  /**
   * @return the ticks (major only) in order
   * 
   * @throws VisualizationException 
   */
  public List getTicks() throws VisualizationException {
    Scale scale = getAxisScale();
    if (model.hasTicks(TickModel.MAJOR)) {
      if (scale == null) {
        return Collections.EMPTY_LIST;
      }
      return scale.getMajorTicks(model.getDelta(), model.getBase(), model.getDeltaUnit(),
              model.getTickFormat());
    } else {
      return Collections.EMPTY_LIST;
    }

  }
  
  @Override
  public boolean is3D(){
	  return false;
  }
  

  /**
   * Returns true if the label for the tick with this key is blank.
   * @throws VisualizationException 
   */
  public boolean isTickLabelBlank(String tickValue) throws VisualizationException {
    // The builder is built lazily here so the tick list can be searched; a null value matches only
    // a tick whose value is null.
    if (tickLabelBuilder == null) {
      getTickLabelBuilder();
    }
    for (Tick tick : tickLabelBuilder.getMajorTicks()) {
      boolean same;
      if (tickValue == null) {
        same = tick.getValue() == null;
      } else {
        same = tick.getValue() != null && tickValue.equals(tick.getValue().toString());
      }
      if (same) {
        return tick.getLabel() == null || tick.getLabel().length() == 0;
      }
    }
    // An unknown tick value is treated as not blank.
    return false;
  }

  /**
   * Returns the space available for ticks, this takes into account space taken by
   * titles
   */
  public double getTickSpaceAvailable() {
    // The result is clamped at zero, so a title larger than the axis size leaves no tick space
    // rather than a negative amount.
    double result = model.getSize() - model.getTitleSize();
    return Math.max(0.0, result);
  }

  public boolean isInsideCoordinateSystem() {
    return cell.isLeaf() &&
            (getAesthetics().getPosition().getCoordinates().requiresInsideAxes());
  }

  public void setShowOuterParts(boolean showOuterParts) {
    this.showOuterParts = showOuterParts;
  }

  // Returns the preferred sizes. If the size exceeds the maximum it is clamped to the maximum;
  // a title size larger than a third of the maximum is reduced to a single title line.
  public float[] getPreferredSizes(float axisLength, float maxPerpendicularSize)
          throws VisualizationException {
    Log.finer("AxisGraphic", "getPreferredSizes", "Getting preferred sizes");
    if (!getStyle().isVisible()) {
      return new float[]{0, 0};
    }
    float maxSizeInPixels = model.getMaxSize(axesOutside).getValueInPixels(maxPerpendicularSize);
    TickLabelBuilder builder = getTickLabelBuilder();
    Log.finest("AxisGraphic", "getPreferredSizes", "Doing calculation");
    float[] calculated = builder.getPreferredSizeForSimpleAxis(isHorizontal(), axisLength, 
            maxSizeInPixels, getSchemaVersion().floatValue() > 2.35);
    if (calculated[0] > maxSizeInPixels) {
      calculated[0] = maxSizeInPixels; //set the size
      if (calculated[1] > maxSizeInPixels/3) {
        calculated[1] = (float)builder.singleTitleLineSize();
      }
      if (calculated[1] > calculated[0]) {
        calculated[1] = 0;  // if title size bigger than tick size than no title size
      }
    }
    return calculated;
  }

  /**
   * Modifies the location of the drawing
   * @param dx amount by which to translate in x
   * @param dy amount to translate in y
   */
  public void offset(double dx, double dy) {
    super.offset(dx, dy);
    // Both rectangles are translated along with the primitives so the stored bounds stay
    // consistent after layout moves.
    bounds = RectangleUtilities.translate(bounds, dx, dy);
    combinedBounds = RectangleUtilities.translate(combinedBounds, dx, dy);
  }

  /**
   * Sets the bounds of the axis itself and the bounds of the combined axis region
   * @param bounds the bounds for this axis itself
   * @param combinedBounds the bounds for the region of the combined axis
   */
  public void setBounds(Rectangle2D bounds, Rectangle2D combinedBounds) {
    this.bounds = bounds;
    this.combinedBounds = combinedBounds;
  }

  /**
   * Returns true if this is a target for difference targetID. The only targets we
   * are interested in for axes are major tick marks
   * @param targetID the target ID
   * @return true if this axis can act as an element in the target
   */
  public boolean isTargetFor(String targetID) {
    MajorTicksSpecification majorTicksSpecification = getModel().getMajorTickSpecification();
    if (majorTicksSpecification == null) {
      return false;
    }
    return targetID.equals(majorTicksSpecification.getId());
  }

  /**
   * Changes the bounds of the input region to correspond to the subset
   * in which the label value is displayed.
   * We enforce a minium value of 1 pixel (this is a valid bounds) or (null) for not valid.
   * @param shape the graphical item for which we want to get the local bounds
   * @param label the label
   * @return a specific bound. Null if the shape or label is null or the bounds are not valid.
   */
  public Rectangle2D modifyBounds(Shape shape, String label) {
    if (shape == null || label == null) {
      return null;
    }
    Rectangle2D rect = AxisPrimitive.getBoundsForTickMark(cell, label);
    Rectangle2D shapeBounds = shape.getBounds2D();
    if (isHorizontal()) {
      // A result narrower than one pixel along the axis is treated as invalid and returns null.
      if (rect.getWidth() < 1.0) {
        return null;
      }      
      return new Rectangle2D.Double(rect.getX(), shapeBounds.getY(), rect.getWidth(), shapeBounds.getHeight());
    } else {
      if (rect.getHeight() < 1.0) {
        return null;
      }
      return new Rectangle2D.Double(shapeBounds.getX(), rect.getY(), shapeBounds.getWidth(), rect.getHeight());
    }
  }

  public Color getBackgroundColor() {
    Color color = getStyle().getColor(Style.MAIN, Style.FILL);
    // A fully transparent fill inherits the grandparent's background, and white is used when there
    // is no grandparent.
    if (color.getAlpha() == 0) {   // if transparent, pick up parent background
      return getParent().getParent() == null ? Color.white : getParent().getParent().getBackgroundColor();
    } else {
      return color;
    }
  }

  /**
   * Creates the primitives for the graphic
   */
  protected List createPrimitives() throws VisualizationException {
    // Primitives are cached after the first build, so later style or bounds changes do not rebuild
    // them.
    if (primitives != null) {
    	return primitives;
    }
    
    if (!getStyle().isVisible()) {
      return Collections.EMPTY_LIST;
    }

    PlacedTicks placed = getPlacedTicks();
    if (placed == null) {
      return Collections.EMPTY_LIST;
    }
    PointArray baseLineEndPoints = makeAxisEndpoints();
    AxisPrimitive p = new AxisPrimitive(getIdentifier(), getAxisScale(), model,
            super.getBounds(), this,
            placed, baseLineEndPoints,
           showOuterParts);

    p.setBaselineShape(makeBaseLineShape(baseLineEndPoints));
    setTransforms(p, cell);
    p.setFacet(cell.getCellKey());
    p.setActionList(actionList);
    primitives=Collections.singletonList(p);
    return primitives;
  }

  protected Transform getCombinedTransform(Cell cell) {
    if (cell.isLeaf()) {
      Transform coordinateTransform = getCoordinateTransform(this.cell);
      // For axes outside the coordinate system, the partial transform maps the dimension of the
      // transformed axis location onto the dimension of the displayed location. For example,
      // horizontal to vertical maps dimension 1 to 0.
      if (!isInsideCoordinateSystem()) {
        int fromDimension = model.getTransformedAxisLocation().isHorizontal() ? 1 : 0;
        int toDimension = model.getAxisLocation().isHorizontal() ? 1 : 0;
        coordinateTransform = new PartialTransform(coordinateTransform, fromDimension, toDimension);
      }
      return getInteriorTransform(cell).chain(coordinateTransform);
    } else {
      // A non-leaf cell has no coordinate transform of its own, so a unit square is mapped onto
      // the axis strip of the cell bounds. The y scale is negated because logical y grows downward
      // while the unit square's y grows upward.
      Rectangle2D axisBounds = getAxisCellBounds();
      double x = axisBounds.getX();
      double y = axisBounds.getMaxY();
      float scalex = (float) axisBounds.getWidth();
      float scaley = (float) axisBounds.getHeight();
      // A zero width or height would give a singular, non-invertible scale, so a tiny positive
      // value is used instead.
      if (scalex == 0.0) {
        scalex = (float) 0.000001;
      }
      if (scaley == 0.0) {
        scaley = (float) 0.000001;
      }
      OurAffineTransform t = new OurAffineTransform();
      // first we translate to the location
      t.translate((float) x, (float) y);
      //and then correct scale for y being upside down
      t.scale(scalex, -scaley);
      return t;
    }
  }


  protected Transform getTransform() {
    return getCombinedTransform(cell);
  }

  protected PointArray makeAxisEndpoints() {
    // Asks the transform how many input coordinates it needs, at least two, so the endpoints have
    // matching dimensionality.
    int dimensionsNeeded = getTransform().getMinimumInputCoordinateCount(2);
    return model.getEndpoints(dimensionsNeeded);
  }

  /**
   * The bounds (in logical coordinates) within which ticks are to be placed: if axes are
   * not outside this is the axis bounds, otherwise this is null
   * @return the bounds within which ticks are to be placed
   */
  protected Rectangle2D makeBoundsForTicks() {
    if (axesOutside) {
      return null;
    } else {
      return getBounds();
    }
  }

  boolean isHorizontal() {
    return model.isHorizontal();
  }

  /**
   * Returns the bounds (in logical coordinates) to be used for this axis. The length is determined by the
   * cell bounds; the position perpendicular to the axis is determined by the axis bounds and whether
   * the axis is on the opposite side.
   */
  private Rectangle2D getAxisCellBounds() {
    Rectangle2D c = cell.getBounds(false);
    double x1 = c.getMinX();
    double y1 = c.getMinY();
    double x2 = c.getMaxX();
    double y2 = c.getMaxY();
    // The axis strip spans the full cell length along the axis. Across the axis it runs from the
    // axis bounds to the cell edge on the side facing the plot, which depends on whether the axis
    // is opposite. This uses bounds, so setBounds must have been called first.
    if (model.isHorizontal()) {
      if (model.isOpposite()) {
        y1 = bounds.getMaxY();
      } else {
        y2 = bounds.getMinY();
      }
    } else {
      if (model.isOpposite()) {
        x2 = bounds.getMinX();
      } else {
        x1 = bounds.getMaxX();
      }
    }
    return new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
  }

  private Scale getAxisScale() throws VisualizationException {
    Scale scale = getScale(cell, model);
    ScaleTransform transform = model.getTransform();
    if (transform != null) {
      // Derived axes require a continuous scale; a categorical scale with a transform raises an
      // incompatible-domain error.
      if (scale.isCategorical()) {
        throw new IncompatibleDomainException("derived axis",
                getIdentifier().getIdType(),
                false, true);
      }
      Range range = getRange(cell, model);
      return scale.makeDerivedScale(transform, range);
    }
    return scale;
  }

  private Point2D getCellCenter() {
    // Facet axes center their labels on the root cell rather than on their own cell.
    Rectangle2D cellInner = model.isForFacet() ? cell.getRoot().getBounds(true) : cell.getBounds(true);
    return new Point2D.Double(cellInner.getCenterX(), cellInner.getCenterY());
  }

  PlacedTicks getPlacedTicks() throws VisualizationException {
    if (placedTicks != null) {
      return placedTicks;
    }
    TickLabelBuilder builder = getTickLabelBuilder();
    if (builder == null) {
      return null;
    }

    // Placement goes through the parallel-axis variant of the transform when one exists; otherwise
    // the combined transform is used unchanged.
    Transform transform = getCombinedTransform(cell);
    Transform t = modifyParallelToGiveValidAxes(transform);
    placedTicks = builder.build(makeAxisEndpoints(), t == null ? transform : t);
    Log.finer("AxisGraphic", "getPlacedTicks", "Built " + placedTicks + " for " + this);
    // With combined labels only one axis draws the title: the first axis showing outer parts
    // claims it by registering as the combined title drawer, and every other axis drops its title.
    if (model.areLabelsCombined() && (placedTicks.getTitle() != null)) {
      if (showOuterParts
              && ((model.getCombinedTitleDrawer() == null) || (model.getCombinedTitleDrawer() == this))) {
        placedTicks.setTitle(makeCombined(placedTicks.getTitle()));
        model.setCombinedTitleDrawer(this); 
      } else {
        placedTicks.setTitle(null);
      }
    }
    Tick[] majorTickList = placedTicks.getTicks();
    CellKey base = cell.getCellKey();
    // A label is rebuilt only when the per-tick style from the action list sets an alignment; the
    // old drawable boundary is carried over so clipping stays the same.
    for (int i = 0; i < majorTickList.length; i++) {
      Tick tick = majorTickList[i];
      // Tick values are keyed by their string form, so the cell key for a tick is the base key
      // split on that string.
      String tickValue = tick.getValue().toString();
      CellKey cellKey = base.split(tickValue).fill();
      Style style = actionList.getStyle(cellKey, model.getTickLabelStyle());
      if (style.getTextAlignment() != null) {
        //Rebuild the positioned text with the alignment from the style, keeping the
        //drawable boundary of the old label
        PositionedText oldLabel = placedTicks.getLabel(i);
        TextContext oldTextContext = oldLabel.getContext();
        oldTextContext.setAlignment(style.getTextAlignment());
        PositionedText newLabel = PositionedText.rebuildPositionedTextByTextContext(
                oldLabel, oldTextContext);
        Shape shape = oldLabel.getDrawableBoundary();
        if (shape != null) {
          newLabel.setDrawableBoundary(shape);
        }
        placedTicks.setLabel(i, newLabel);
      }
    }
    return placedTicks;
  }

  protected TickLabelBuilder getTickLabelBuilder() throws VisualizationException {
    // Clearing the cached placement first means any builder returned here is never paired with
    // ticks placed by an older builder.
    placedTicks = null;
    Rectangle2D tickBounds = makeBoundsForTicks();
    Point2D cellCenter = getCellCenter();
    Log.finer("AxisGraphic", "getTickLabelBuilder", "Making builder for " + tickBounds);
    Tick[] majorTicks;
    Tick[] minorTicks;
    // An existing builder's tick arrays are reused, so the scale and action-list formatting are
    // not recomputed; only the bounds and cell center are refreshed.
    if (tickLabelBuilder != null) {
      majorTicks = tickLabelBuilder.getMajorTicks();
      minorTicks = tickLabelBuilder.getMinorTicks();
    } else {
      Scale axisScale = getAxisScale();
      List<Tick> majorTickList = getModifiedTicks(axisScale);
      List<Tick> minorTickList = makeTicks(axisScale, model, TickModel.MINOR);
      majorTicks = majorTickList.toArray(new Tick[majorTickList.size()]);
      minorTicks = minorTickList.toArray(new Tick[minorTickList.size()]);
    }
    tickLabelBuilder = new TickLabelBuilder(model,
            majorTicks,
            minorTicks,
            tickBounds, cellCenter);
    // Only cells with children supply per-tick label bounds, via modifyBounds.
    if (cell.getChildren().size() > 0) {
      tickLabelBuilder.setBoundsProvider(this);
    }
    return tickLabelBuilder;
  }

  private List<Tick> getModifiedTicks(Scale axisScale) {
    List<Tick> majorTickList = makeTicks(axisScale, model, TickModel.MAJOR);
    // Only facet axes apply per-cell action-list formats and styles to tick labels.
    if (model.isForFacet()) {
      Format baseFormat = model.getTickFormat();
      if (baseFormat == null) {
        baseFormat = axisScale.getFormat();
      }
      applyActionList(majorTickList, baseFormat);
    }
    return majorTickList;
  }

  public Map<String, Dimension2D> getPreferredTickSizes() throws VisualizationException {
    List<Tick> ticks = getModifiedTicks(getAxisScale());
    Map<String, Dimension2D> result = new HashMap(ticks.size());
    CellKey base = cell.getCellKey();

    for (Tick tick : ticks) {
      // The cast assumes every facet tick value is a String naming a child cell.
      Dimension cellDim = cell.getChild((String) tick.getValue()).getSizeInUnits();
      AString label = tick.getLabel();
      Font font = label.getFont();
      if (font != null) {
        Rectangle2D tickBounds = font.getStringBounds(label.getIterator(), 0, label.length(),
                FontUtility.getFontRenderContext());
        CellKey cellKey = base.split(tick.getValue().toString()).fill();
        Style tickStyle = actionList.getStyle(cellKey, model.getTickLabelStyle());
        tickBounds = tickStyle.getBoxDecoration((float) tickBounds.getWidth()).expandToMargin(tickBounds);
        // 1000 is an arbitrary page width needed by the style. When the styled width is narrower
        // than the text, the label is wrapped into that width to measure its real height.
        float width = tickStyle.getWidth(1000); // This is "page Width" and we need some arbitrary number for this.
        if (width < tickBounds.getWidth()) {
          PositionedText text = PositionedText.makeWithinShape(label.getIterator(),
                  tickStyle.getTextContext(1000), 0, null,
                  new Rectangle2D.Double(0, 0, width, 10000));
          tickBounds = text.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds2D();
        }
        // Sizes are expressed in cell units. Half a unit is added to the width, but not to the
        // height.
        result.put(tick.getValue().toString(), new DoubleDimension2D(
                tickBounds.getWidth() / cellDim.width + 0.5, tickBounds.getHeight() / cellDim.height));
      }
    }
    return result;
  }

  private void applyActionList(List<Tick> majorTickList, Format baseFormat) {

    CellKey base = cell.getCellKey();
    for (Tick tick : majorTickList) {
      String tickValue = tick.getValue().toString();
      CellKey cellKey = base.split(tickValue).fill();
      Format format = actionList.getFormat(cellKey, baseFormat);
      // A label is reformatted only when the action list supplies a format different from the base
      // format. The comparison is by identity.
      if (format != baseFormat) {
        tick.setLabel(format.format(tickValue));
      }
      Style style = actionList.getStyle(cellKey, model.getTickLabelStyle());
      // the label font is set at a fixed 100pt
      tick.getLabel().setFont(style.getFont(100));
    }
  }

  /**
   * Returns A Shape that corresponds to the baseline of the this axis.
   * This is only non-null if the cell is a leaf and the axis is not inside the coordinate system
   *
   * @param endPoints
   *             the endpoints in logical coordinates
   * @return a Shape spanning the cell bounds along the axis, or null
   */
  private Shape makeBaseLineShape(PointArray endPoints) {
    // When the baseline transforms to exactly two 2-D points, it is stretched to span the full
    // cell bounds along the axis. Any other shape gives null.
    if (cell.isLeaf() && !isInsideCoordinateSystem()) {
      PointArray baseline = (PointArray) endPoints.clone();
      PointArray points = getTransform().transform(baseline, true, false);
      if (points.length() == 2 && points.dimensionCount() == 2) {
        Rectangle2D r = cell.getBounds(false);
        if (isHorizontal()) {
          points.set(0, 0, (float) r.getMinX());
          points.set(0, 1, (float) r.getMaxX());
        } else {
          points.set(1, 0, (float) r.getMinY());
          points.set(1, 1, (float) r.getMaxY());
        }
        return ShapeUtilities.makeShape(points, false);
      }
      return null;
    }
    return null;
  }

  /**
   * Repositions the title text within the combined bounds, at an angle determined by the
   * axis orientation and side.
   *
   * @param text
   *             the text to be relocated
   * @return the text placed within the combined bounds
   */
  private PositionedText makeCombined(PositionedText text) {
    // The title angle depends on orientation and side: horizontal gives 0 or pi, vertical gives
    // plus or minus pi/2.
    double angle;
    if (model.isHorizontal()) {
      if (model.isOpposite()) {
        angle = 0;
      } else {
        angle = Math.PI;
      }
    } else {
      if (model.isOpposite()) {
        angle = Math.PI / 2;
      } else {
        angle = -Math.PI / 2;
      }
    }
    return PositionedText.makeWithinShape(text.getText(), text.getContext(),
            text.getTextAngle(), new Double(angle), combinedBounds);
  }

  /**
   * Parallel transform returns its axis coordinates differently based on whether or not it is an axis. We use this
   * class for both determining the ticks and making the axes, so we have to handle this case.
   *
   * @param transform the current transform
   * @return the modified transform, or null if no parallel transform was found
   *
   */
  private Transform modifyParallelToGiveValidAxes(Transform transform) {
    if (transform instanceof ParallelTransform) {
      return ((ParallelTransform) transform).getAxisVersion(model.getDisplayDimension());
    }
    if (transform instanceof CompositeTransform) {
      CompositeTransform composite = (CompositeTransform) transform;
      Transform modifiedFirst = modifyParallelToGiveValidAxes(composite.getFirstTransform());
      Transform modifiedSecond = modifyParallelToGiveValidAxes(composite.getSecondTransform());
      // Only the first parallel transform found in a composite is replaced, and the first part is
      // preferred. Null means no parallel transform was present.
      if (modifiedFirst != null) {
        return new CompositeTransform(modifiedFirst, composite.getSecondTransform());
      } else if (modifiedSecond != null) {
        return new CompositeTransform(composite.getFirstTransform(), modifiedSecond);
      }
    }
    return null;
  }
}
