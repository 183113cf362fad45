package com.qualara.vis.model.axes;

import static com.qualara.vis.view.ticks.TickModel.MAJOR;
import static com.qualara.vis.view.ticks.TickModel.MINOR;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.graphics.geometry.FacetStyle;
import com.qualara.vis.model.location.AxisLocation;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.scales.transform.ScaleTransform;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.DurationUnitType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.axis.TickPositionType;
import com.qualara.vis.specification.axis.TicksSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.format.DateBaseSynchronization;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.ticks.TickModel;

import java.util.LinkedList;
import java.util.List;

/**
 * A model for an axis.  An axis model has little behavior of its own, mostly just holding 
 * data that describes an axis.
 */

public class AxisModel implements TickModel {
  
  /**
   * Grid-line facet styles that apply to the major ticks
   */
  private final List majorGridFacetStyles = new LinkedList();
  
  /**
   * Grid-line facet styles that apply to the minor ticks
   */
  private final List minorGridFacetStyles = new LinkedList();
  
  private final AxisSpecification spec;
  private final int facetDimensionCount;
  private final boolean requireInsideAxes;
  
  /**
   * Whether the axis is transposed
   */
  private boolean isTransposed;
  
  /**
   * The label of the axis
   */
  private CompositeLabel label;
  
  /**
   * The size of the axis in pixels
   */
  private float size;
  
  /**
   * The size of the title.
   */
  private float titleSize;
  
  /**
   * The variable set dimension
   */
  private int varsetDimension;

  /**
   * The display dimension, from 0 to n-1
   */
  private int displayDimension;
  
  /**
   * The identifier of the axis label
   */
  private Identifier labelIdentifier;
  
  /**
   * Whether the axis should be drawn on the opposite side.
   */
  private Boolean isOpposite;
  
  /**
   * The transform associated with the axis
   */
  private ScaleTransform transform;
  
  private int coordinateSystemDimension;
  
  /**
   * The overall scale for this axis
   */
  private ScaleSystemManager scaleSystemManager;
  
  private Boolean repeat;

  private boolean combineLabels = false;

  private double base;
  
  private Format tickFormat;
  
  /**
   * Specifies how to draw ticks: staggered or not?
   */
  private Boolean stagger;
  
  private Object combinedTitleDrawer;
  
  /**
   * Generic style used for the axis elements when no more specific style is set
   */
  private Style style = Style.getDefaultTextStyle();
  
  private Style tickLabelStyle;
  private Style majorTickMarkStyle;
  private Style minorTickMarkStyle;
  private Style minorTickStyle;
  
  /**
   * The style of the major grid lines if non-null
   */
  private Style majorGridStyle;
  
  /**
   * The style of the minor grid lines if non-null
   */
  private Style minorGridStyle;
  
  /**
   * The title style if non-null
   */
  private Style titleStyle = null;
  
  /**
   * The style for the baseline if non-null
   */
  private Style baselineStyle = null;
  
  /**
   * Each bound is written as a relative percentage followed by a pixel value.
   */
  private static final Length DEFAULT_AXIS_MAX_SIZE = BoundedLength.makeLength("33%;20px;");
  private static final Length TABLE_AXIS_MAX_SIZE = BoundedLength.makeLength("10000%;40px;");
  private static final Length AXES_OUTSIDE_MAX_SIZE = BoundedLength.makeLength("10000%;40px;");
  
  public AxisModel(AxisSpecification axisSpec, int facetDimensionCount, boolean requireInsideAxes) {
    this.spec = axisSpec;
    this.facetDimensionCount = facetDimensionCount;
    this.requireInsideAxes = requireInsideAxes;
  }
  
  public AxisLocation getAxisLocation() {
    // Display dimensions 0, 1 and 2 map to X, Y and Z, each flipped to its opposite side when
    // isOpposite() holds. Any other dimension falls through to X, even for an opposite axis.
    if(this.displayDimension == 0)return isOpposite() ? AxisLocation.XOPPOSITE : AxisLocation.X;
    else if(this.displayDimension == 1)return isOpposite() ? AxisLocation.YOPPOSITE : AxisLocation.Y;
    else if(this.displayDimension == 2)return isOpposite() ? AxisLocation.ZOPPOSITE : AxisLocation.Z;
    return AxisLocation.X;
  }
  
  public double getBase() {
    return this.base;
  }

  public void setBase(double base) {
    this.base = base;
  }
  
  /**
   * Gets the order for drawing the axis baseline
   */
  
  public Double getBaselineOrder() {
    return this.spec.getZOrder();
  }
  
  public Style getBaselineStyle() {
    // Baseline, tick label, tick mark, grid and title styles all fall back to the shared base
    // style when no specific style has been set.
    return baselineStyle == null ? style : baselineStyle;
  }
  
  public void setBaselineStyle(Style baselineStyle) {
    this.baselineStyle = baselineStyle;
  }

  public Object getCombinedTitleDrawer() {
    return combinedTitleDrawer;
  }

  
  public void setCombinedTitleDrawer(Object combinedTitleDrawer) {
    this.combinedTitleDrawer = combinedTitleDrawer;
  }
  
  public int getCoordinateSystemDimension() {
    return coordinateSystemDimension;
  }

  public void setCoordinateSystemDimension(int coordinateSystemDimension) {
    this.coordinateSystemDimension = coordinateSystemDimension;
  }
  
  public Double getDelta() {
    MajorTicksSpecification major = this.spec.getMajorTickChild();
    return major == null ? null : major.getDelta();
  }
  
   public DurationUnitType getDeltaUnit() {
    MajorTicksSpecification major = this.spec.getMajorTickChild();
    return major == null ? null : major.getDeltaUnit();
  }
   
  public int getDisplayDimension() {
    return this.displayDimension;
  }

  
  /**
   * Sets the dimension (0,1,...) that the axis displays on
   */
  public void setDisplayDimension(int dimension) {
    this.displayDimension = dimension;
  }
  
  public boolean getDrawOuterFrame() {
    FacetLayoutSpecification facetLayout = getLayout();
    // An outer frame is drawn only when an ancestor facet layout exists and has a corner child.
    return facetLayout != null && facetLayout.getCornerChild() != null;
  }
  
  
  public Identifier getIdentifier() {
    return this.spec;
  }
  
  public Identifier getLabelIdentifier() {
    return this.labelIdentifier;
  }
  
   public MajorTicksSpecification getMajorTickSpecification() {
    return spec.getMajorTickChild();
  }
   
   public Style getMinorTicksStyle() {
    return minorTickStyle;
  }
   
   public void setMinorTicksStyle(Style style) {
    this.minorTickStyle = style;
  }
   
   /**
    * Whether the axis repeats; false if not set.
    */
   public boolean getRepeat() {
    // An unset repeat reads as false.
    return repeat == null ? false : repeat.booleanValue();
  }
   
   public void setRepeat(boolean repeat) {
    this.repeat = Boolean.valueOf(repeat);
  }
   
   public ScaleSystemManager getScaleSystemManager() {
    return scaleSystemManager;
  }
   
   public void setScaleSystemManager(ScaleSystemManager scaleSystemManager) {
    this.scaleSystemManager = scaleSystemManager;
  }
   
  
  public float getSize() {
    return this.size;
  }
  
  public Style getStyle() {
    return this.style;
  }
  
  /**
   * Sets the base style shared among the axis elements
   */
  
  public void setStyle(Style style) {
    this.style = style;
  }
  
  
  /**
   * Return format spec
   */
  
  public Format getTickFormat() {
    return this.tickFormat;
  }
  
  public double getTitleSize() {
    return this.titleSize;
  }
  
  /**
   * Sets the title size.
   */
  
  public void setTitleSize(float v) {
    this.titleSize = v;
  }
  
  /**
   * Returns the associated transform
   */
  
  public ScaleTransform getTransform() {
    return this.transform;
  }
  
  public void setTransform(ScaleTransform transformType) {
    this.transform = transformType;
  }
  
  /**
   * Gets the axis location taking transposition into account
   */

  public AxisLocation getTransformedAxisLocation() {

    // Transposition swaps X and Y along with their opposite variants. Z locations are never
    // swapped.
    AxisLocation axisLocation = getAxisLocation();
    if(this.isTransposed()) {

      if(axisLocation == AxisLocation.X)axisLocation = AxisLocation.Y;
      else if(axisLocation == AxisLocation.Y)axisLocation = AxisLocation.X;
      else if(axisLocation == AxisLocation.XOPPOSITE)axisLocation = AxisLocation.YOPPOSITE;
      else if(axisLocation == AxisLocation.YOPPOSITE)axisLocation = AxisLocation.XOPPOSITE;
    }
    return axisLocation;
  }  
  
  
  public int getVarsetDimension() {
    return this.varsetDimension;
  }
  
  
  public void setVarsetDimension(int varsetDimension) {
    this.varsetDimension = varsetDimension;
  }
  
  /**
   * Gets the Z order (or null) of the axis
   * Returns the zorder of the axis, or null if not defined
   */
  
  public Double getZDrawOrder() {
    // Returns null when there is no spec, although most other methods dereference spec without
    // checking it.
    if(spec == null)return null;
    return spec.getZOrder();
  }
  
  
  public boolean isHorizontal() {
    // Under transposition the axis on display dimension 1 is the horizontal one. Otherwise only
    // dimension 0 is horizontal.
    if(this.isTransposed())return this.displayDimension == 1;
    return this.displayDimension == 0;
  }
  

  /** 
   * Whether the axis is drawn on the opposite side; by default a horizontal axis of a
   * table-like layout is
   */
  
  public boolean isOpposite() {
    // An explicit setOpposite() value overrides the default. Without one, only a horizontal axis
    // of a table-like facet layout is opposite.
    if(this.isOpposite != null)return this.isOpposite.booleanValue();
    return this.isTableLike() && this.isHorizontal();
  }
  
  /**
   * Set the axis to be drawn on the opposite side
   */

  public void setOpposite(boolean b) {
    this.isOpposite = Boolean.valueOf(b);
  }
  
  public boolean isTransposed() {
    return isTransposed;
  }
  
  /**
   * Sets whether the axis is transposed (or flipped)
   */
  
  public void setTransposed(boolean isFlipped) {
    this.isTransposed = isFlipped;
  }
  
  /**
   * Called to set combining the labels for the axis
   */
  
  public void setCombineLabels(boolean b) {
    this.combineLabels = b;
  }
  
  /**
   * Sets the axis size in pixels
   */
  
  public void setSizeInPixels(float size) {
    this.size = size;
  }

  /**
   * Sets the tick format spec
   */
  
  public void setTickFormatSpecification(Format formatSpecification) {
    this.tickFormat = formatSpecification;
  }  

  /** 
   * Sets the tick label style
   */
  
  public void setTickLabel(Style style) {
    this.tickLabelStyle = style;
  }

  /**
   * Registers a grid line style specific to the facet cell string.
   * @param cellString The string specifying the facet cell coordinates
   * @param style The style to apply
   * @param type The tick type to which the style applies
   */

  public void addGridFacetStyle(String cellString, Style style, TickModel.TickType type, DateBaseSynchronization dateBaseSynchronization) throws BadParameterException {
    // Any type other than MAJOR is stored with the minor styles. Each FacetStyle is built against
    // this axis's facet dimension count.
    if(type == MAJOR) {
      this.majorGridFacetStyles.add(new FacetStyle(cellString, style, this.facetDimensionCount, dateBaseSynchronization));
    }
    else this.minorGridFacetStyles.add(new FacetStyle(cellString, style, this.facetDimensionCount, dateBaseSynchronization));
  }
  
  /**
   * Obtains the end points for drawing the axis; the point 
   * array has one point representing the anchor and another one end
   */
  
  public PointArray getEndpoints(int dimensionsNeeded) {
  
    PointArray result = new PointArray(dimensionsNeeded, 2);
  
    // an opposite axis starts every dimension at 1.0; the display dimension is then
    // set to run from 0 to 1

    if(this.isOpposite()) {
      // Opposite axes pin every coordinate of both endpoints to 1, so they sit at the far edge of
      // each other dimension. The display dimension is then reset below.
      for(int i=0; i < result.dimensionCount();i++) {
        result.set(i,0, 1f);
        result.set(i,1, 1f);
      }
    }
    // Set last so that the axis always spans 0 to 1 along its own dimension. For example, with 2
    // dimensions and display dimension 0, an opposite axis gets the endpoints (0,1) and (1,1).
    result.set(this.displayDimension, 0, 0f);
    result.set(this.displayDimension, 1, 1f);
    return result;
  }
  
  public List getGridFacetStyles(TickModel.TickType type) {
    // Returns the live list, so changes made by callers affect this model.
    return type == MAJOR ? this.majorGridFacetStyles : this.minorGridFacetStyles;
  }
  
  /**
   * Returns the z-order of the grid lines for the tick type
   */
  
  public Double getGridOrder(TickModel.TickType type) {
    // Only call this when hasGrid(type) is true. Both the tick spec and its grid-lines child are
    // dereferenced without null checks.
    return this.getTickSpec(type).getGridLinesChild().getZOrder();
  }
  
  public Style getGridStyle(TickModel.TickType type) {
    if(type == MAJOR && this.majorGridStyle != null) {
      return this.majorGridStyle;
    }
    else if(type == MINOR && this.minorGridStyle != null) {
      return this.minorGridStyle;
    }
    else return this.style;
  }
  
  
  /**
   * Returns the maximum size of the axis
   */
  
  public Length getMaxSize(boolean axesOutside) {
    // An explicit maximum in the spec wins. Otherwise an axis drawn outside the facets, or one in
    // a table-like layout, gets the wide 40px-bounded limit, and any other axis gets the 33% /
    // 20px limit.
    if(this.spec.getMaxSize() != null)return this.spec.getMaxSize();
    if(axesOutside)return AXES_OUTSIDE_MAX_SIZE;
    return this.isTableLike() ? TABLE_AXIS_MAX_SIZE : DEFAULT_AXIS_MAX_SIZE;
  }
  
  /**
   * Returns true if these axes are for a table-like structure
   */
  
  public boolean isTableLike() {
    // Table-like requires a facet spec whose ancestor layout has a corner child. The facet check
    // comes first; getLayout() is only dereferenced when this axis belongs to a facet level.
    return this.isForFacet() ? this.getLayout().getCornerChild() != null : false;
    
  }
  
  public Double getTickOrder(TickModel.TickType type) {
    
    TicksSpecification tickSpec = this.getTickSpec(type);
    return tickSpec == null ? null : tickSpec.getZOrder();
    
  }
  
  public boolean hasGrid(TickModel.TickType type) {
    TicksSpecification tickSpec = this.getTickSpec(type);
    return tickSpec != null && tickSpec.getGridLinesChild() != null;
  }
  
  public void setGridStyle(Style style, TickModel.TickType type) {
    // Any non-MAJOR type sets the minor style. The same rule applies in setTickMarkStyle.
    if(type == MAJOR)this.majorGridStyle = style;
    else this.minorGridStyle = style;
  }
  
  /**
   * Sets the label and its identifier.
   */
  
  public void setLabel(Identifier identifier, CompositeLabel label) {
    this.label = label;
    this.labelIdentifier = identifier;
  }
  
  public void setTickMarkStyle(TickModel.TickType type, Style style) {
    if(type == MAJOR)this.majorTickMarkStyle = style;
    else this.minorTickMarkStyle = style;
  }
  
  
  
  public int getMajorTickFrequency() {
    MajorTicksSpecification majorTickChild = this.spec.getMajorTickChild();
    if(majorTickChild == null)return 1;
    // Defaults to labelling every major tick (1) when there are no major ticks or no label
    // frequency is given.
    return majorTickChild.getLabelFrequency() == null ? 1 : majorTickChild.getLabelFrequency().intValue();
  }
  
  public Double getMajorTickLabelAngle() {
    
    MajorTicksSpecification majorSpec = this.getMajorTickSpecification();
    // An angle from the major tick spec takes precedence over the "labelAngle" style value. A NaN
    // style value is treated the same as an unset one.
    if(majorSpec != null && majorSpec.getLabelAngle() != null)return majorSpec.getLabelAngle();
    
    Style tickStyle = this.getTickLabelStyle();
    Float a = tickStyle.getFloat("labelAngle");
    
    if(a == null)return null;
    else if(Double.isNaN(a.doubleValue()))return null;
    else return new Double(a.doubleValue());
  }
  
  
  public Boolean getMajorTickStagger() {
    // An explicitly set stagger overrides the spec. Passing null restores the spec value.
    if(this.stagger != null)return this.stagger;
    MajorTicksSpecification tickSpec = this.getMajorTickSpecification();
    if(tickSpec == null)return null;
    return tickSpec.getStagger();
  }
  
  
  public void setMajorTickStagger(Boolean v) {
    this.stagger = v;
  }
    
  /**
   * Assumes a minor tick child exists; it is not null-checked, unlike the major tick accessors.
   */
  public Integer getMinorTicDivisions() {
    MinorTicksSpecification minorTickChild = this.spec.getMinorTickChild();
    return minorTickChild.getNumber();
  }
  
  public Style getTickLabelStyle() {
    return this.tickLabelStyle == null ? this.style : tickLabelStyle;
  }
  
  public Length getTickLength(TickModel.TickType type) {
    
    TicksSpecification tickSpec = this.getTickSpec(type);
    return tickSpec == null ? null : tickSpec.getLength();
    
  }
  
  public Style getTickMarkStyle(TickModel.TickType type) {
    
    if(type == MAJOR && this.majorTickMarkStyle != null) {
      return this.majorTickMarkStyle;
    }
    
    else if(type == MINOR && this.minorTickMarkStyle != null) {
      return this.minorTickMarkStyle;
    }
    
    else return this.style;
  }
  
  public TickPositionType getTickPlacement(TickModel.TickType major) {
    TicksSpecification tickSpec = this.getTickSpec(major);
    return tickSpec == null ? null : tickSpec.getPosition();
  }
  
  /**
   * Returns the title from the axis
   */
  
  public AString getTitle() {
    // No title is returned when the effective title style is invisible, even if a label is set.
    if(this.getTitleStyle().isVisible() && this.label != null) {
      return this.label.getText(this.getTitleStyle());
    }
    return null;
  }
  
  /**
   * Returns the composite label for the axis
   */
  
  public CompositeLabel getLabel() {
    return this.label;
  }
  
  /**
   * Returns the style used to format the axis title
   */
  
  
  public Style getTitleStyle() {
    return this.titleStyle == null ? this.style : this.titleStyle;
  }
  
  /**
   * Sets the style used to format the axis title
   */
  
  public void setTitleStyle(Style style) {
    this.titleStyle = style;
  }
  
  public boolean hasTicks(TickModel.TickType type) {
    
    if(type == MAJOR)return this.spec.getMajorTickChild() != null;
    else return spec.getMinorTickChild() != null;
    
  }
  
  /**
   * Determines if the labels are combined.
   */
  
  public boolean areLabelsCombined() {
    // Labels combine only when requested, the axis is faceted (facetDimensionCount > 0), and axes
    // are not required inside the cells.
    return this.combineLabels && this.facetDimensionCount > 0 && !requireInsideAxes;
  }

  /**
   * Returns true if these axes are for a facet specification
   */
  
  public boolean isForFacet() {
    return this.spec.getParent() instanceof FacetLevelSpecification;
  }
  
  private TicksSpecification getTickSpec(TickModel.TickType type) {
    // Either child may be null when the spec defines no ticks of that type. Most public callers
    // check for this.
    return type == MAJOR ? spec.getMajorTickChild() : spec.getMinorTickChild();
  }
  
  
  private FacetLayoutSpecification getLayout() {    
    return spec.findAncestorOfType(FacetLayoutSpecification.class);    
  }
  
  public boolean verticalAxesInCorner() {
    // Only vertical axes of faceted charts can have their titles in the corner. TRUE must be set
    // explicitly, since a null flag counts as false.
    if(this.isForFacet() && !this.isHorizontal()) {
      TableLayoutSpecification table = this.getLayout().getCornerChild();
      return table != null && Boolean.TRUE.equals(table.getVerticalTitlesInCorner());
    }
    else {
      return false;
    }
  }  
}
