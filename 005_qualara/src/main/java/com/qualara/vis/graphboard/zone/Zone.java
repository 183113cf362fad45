package com.qualara.vis.graphboard.zone;

import com.qualara.vis.action.AbstractVariableSpecificationAction;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.statistic.SetSummaryStatisticAction;
import com.qualara.vis.action.variable.MakeMultiVariableForAction;
import com.qualara.vis.action.variable.MakeMultipleResponseVariableForAction;
import com.qualara.vis.action.variable.MakeVariableForAction;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.G2DTextDrawer;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.util.TextContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Locale;

/**
 * A region on some canvas that can collect grammar objects.  Zone is
 * an abstract base that holds the zone's title and bounds.  Subclasses
 * draw the zone's contents and modify the grammar model as the zone
 * collects information.
 */

public abstract class Zone
{
  /* The shadow is drawn with a series of rectangles, each offset
   * from the previous.  Expressed as a multiple of shadow spread.
   */
  private static final int SHADOW_MULTIPLES = 4;

  // Distance from one shadow rect to the next.
  private static final float SHADOW_SPREAD = 4;

  // Darkness of the shadow.  (from 0 to 255, larger is darker)
  private static final int SHADOW_DENSITY = 15;

  // How much drop shadow is offset from the drop target.
  private static final float SHADOW_OFFSET = 4;


  // Formatting information for text inside zone.
  private static final TextContext TEXT_CONTEXT;
  private static final Color TEXT_COLOR;
  private static final Color BACKGROUND_BEGIN_COLOR;
  private static final Color BACKGROUND_END_COLOR;
  private static final Color HIGHLIGHT_BEGIN_COLOR;
  private static final Color HIGHLIGHT_END_COLOR;
  private static final Color DENY_BEGIN_COLOR;
  private static final Color DENY_END_COLOR;
  private static final float SAMPLE_WIDTH;

  // Font used to describe the zone.
  private static final Font TITLE_FONT;

  // Configure static constants.
  static {
    // Read in constant values.
    Font font = GraphboardPreferences.getFont(
      "dropzone-content-font", "arial-12-bold");
    // The decoration is hidden so the measured and drawn content text gets no box frame or padding
    // around it.
    BoxDecoration decor = new BoxDecoration();
    decor.setVisible(false);
    TEXT_CONTEXT = new TextContext(
      font, Locale.getDefault(), decor,
      new FontRenderContext(AffineTransform.getTranslateInstance(0.0, 0.0),
                            true, false));
    TEXT_COLOR = GraphboardPreferences.getColor(
      "dropzone-text-color", Color.red);
    BACKGROUND_BEGIN_COLOR = GraphboardPreferences.getColor(
      "dropzone-background-begin-color",
      ColorNaming.toColor("#ffe07c"));
    BACKGROUND_END_COLOR = GraphboardPreferences.getColor(
      "dropzone-background-end-color",
      ColorNaming.toColor("#ffeba2"));
    HIGHLIGHT_BEGIN_COLOR = GraphboardPreferences.getColor(
      "dropzone-highlight-begin-color",
      ColorNaming.toColor("#a7cf87"));
    HIGHLIGHT_END_COLOR = GraphboardPreferences.getColor(
      "dropzone-highlight-end-color",
      ColorNaming.toColor("#8aac6e"));
    DENY_BEGIN_COLOR = GraphboardPreferences.getColor(
      "dropzone-deny-begin-color",
      ColorNaming.toColor("#9c9e9a"));
    DENY_END_COLOR = GraphboardPreferences.getColor(
      "dropzone-deny-end-color",
      ColorNaming.toColor("#646662"));
    // Measured once at class load so getDefaultZoneSize can give a zone width without font
    // measurement on each call.
    SAMPLE_WIDTH =
      TEXT_CONTEXT.measureWidth("Sample Text Zone");
    TITLE_FONT = GraphboardPreferences.getFont(
      "dropzone-title-font","arial-10");
  }

  /** Gets the recommended size for tiny zones.
   *
   * This size is derived from the sizes and fonts that are standard
   * for zones.  Doing font measurements is expensive, so clients that
   * just need a zone size can call this method, rather than instantiate
   * an zone and ask it for its size.
   *
   * @return The recommended size for zones that will be elsewhere drawn the same.
   */
  public static Dimension getDefaultZoneSize() {
    int fontSize = TEXT_CONTEXT.getFont().getSize();
    // Width is the sample text plus half the font size; height is one and a half font sizes, so a
    // 12 point font gives a height of 18.
    return new Dimension((int)SAMPLE_WIDTH + fontSize/2, fontSize*3/2); // *1.5
  }
  /** If a DropZone object is this far from the edge of the
    * graphboard, the title is pressed up against the edge inside the
    * dropzone. Returns the (suggested/standard) distance from a
    * dropzone object to the edge of the graphboard when we want the
    * title to be in the clear.
    */
  public static int getGoodDistancefromEdge () {
    // Fixed pixel distance, not derived from the title font, so it does not follow changes to
    // dropzone-title-font.
    return 9;
  }
  /** Vertical gap between elements should be at least 3/2 the title font size. **/
  public static int getGoodVerticalGap () {
    // Integer arithmetic multiplies before dividing, so a 10 point title font gives 15, and an 11
    // point font gives 16 rather than 15.
    return TITLE_FONT.getSize() * 3/2;
  }

  protected SetSummaryStatisticAction getSetSummaryStatisticAction(
    ElementSpecification elementSpec, SummaryType st)
  {
    SetSummaryStatisticAction sssact = new SetSummaryStatisticAction(st);
    sssact.setTargetSpec(elementSpec);
    return sssact;
  }

  /** Is one of the summary statistics in array? **/
  protected boolean isSummaryStatisticInArray(ZoneVariable[] vars) {
    // A null array counts as having no summary statistic; an empty array also returns false
    // through the loop.
    if(vars == null) return false;

    for(ZoneVariable var : vars) {
      // A variable is a summary statistic exactly when it carries a stat name; getSummary uses the
      // same test.
      if(var.getStatName() != null) {
        return true;
      }
    }
    return false;
  }

  private static String getName(VariableReferenceSpecification ref)
  {
    if(ref == null) return null;
    // The reference is resolved with a null element, and the result is cast without a type check.
    VariableSpecification var =
      ref.getReferenceForElement(null);
    return ActionHelper.getLabel(var);
  }

  /** Creates the zone with the specified title and bounds. **/

  protected Zone(String title, Rectangle2D location, int angle,
                 VariableReferenceSpecification var, Boolean categorical)
  {
    // The variable reference is resolved once here and again in getName, so the content shows the
    // label of the variable two references deep; the reference itself is kept as the
    // specification.
    this(title, location, angle,
         getName(var != null? var.getReferenceForElement(null): null),
         (Specification)var, categorical);
  }

  /** Creates the zone with the specified title and bounds. **/

  protected Zone(String title, Rectangle2D location, double angle,
                 String content, Specification spec, Boolean categorical)
  {
    this.title = title;
    this.content = content;
    this.location = location;
    this.angle = angle;
    specification = spec;
    this.categorical = categorical;
  }

  protected static String getName(VariableSpecification var)
  {
    if (var == null) {
      return null;
    }
    else
    if (var.getShortLabel() != null) {
      return var.getShortLabel();
    }
    else
    if (var instanceof SourceVariableSpecification) {
      // With zone-label-priority set, a non-empty label is shown; otherwise, or when the label is
      // null or empty, the source name is shown.
      boolean beLabelFirst =
        GraphboardPreferences.getBoolean(
          "zone-label-priority", false);
      String txt = ((SourceVariableSpecification)var).getLabel();
      if(beLabelFirst && txt != null && txt.length() > 0) {
        return ((SourceVariableSpecification)var).getLabel();
      } else {
        return ((SourceVariableSpecification)var).getSourceName();
      }
    }
    else
    if (var instanceof MultipleResponseVariableSpecification) {
      return ActionHelper.getLabel(var);
    }
    else
    if (var instanceof ExpressionVariableSpecification) {
      return ((ExpressionVariableSpecification)var).getExpression();
    }

    // Variable types not listed here give no name, and the zone then draws no content text or
    // close box.
    return null;
  }


  /*========================================================================*/

  /// Attribute access.

  public Boolean getCategorical()
  {
    return categorical;
  }

  public String getContent()
  {
    return content;
  }

  public Specification getSpecification()
  {
    return specification;
  }

  public String getTitle()
  {
    return title;
  }

  public Rectangle2D getLocation()
  {
    return location;
  }
  /// Drawing.
  /**
   * These methods handle drawing for the zone.
   */

  public boolean contains(Point p)
  {
    return location.contains(p);
  }


  public void draw(Graphics2D g2, ZoneVariable[] v, boolean active, boolean focused, Zone target)
  {
    Rectangle2D zone = location;

    // Order matters: shadow and outline come before the box fill so the box covers their inner
    // parts, and text and close box go last so they stay on top.
    drawShadow(g2, zone);
    if (focused)
      drawFocus(g2, zone);

    // The glow appears only while something is being dragged over the zone and the drop would be
    // accepted.
    if (active && canDrop(v, target))
      drawGlow(g2, zone);

    drawBox(g2, zone, v, active, target);
    drawText(g2, zone, getTitle(), content);
    // The close box is drawn only for a zone that shows content.
    if (content != null)
      drawClose(g2);
  }


  /*========================================================================*/

  /// Dropping.
  /**
   * These methods implement variable dropping for the zone.  The zone
   * is visually indicated when a drop target is active.  Variable check
   * and drop methods are called when ready to act upon the drop.
   */

  public final SpecificationAction variableDropped(ZoneVariable[] v)
  {
    // An empty selection is refused with a beep and a null action, so subclasses' doDrop never
    // sees an empty array from here.
    if (v.length > 0)
      return doDrop(v);
    else
    {
      Toolkit.getDefaultToolkit().beep();

      return null;
    }
  }


  /*========================================================================*/

  public void offset(int dx, int dy)
  {
    // A new rectangle is built instead of moving the old one, so callers holding a rectangle from
    // getLocation are not changed.
    location = new Rectangle2D.Double(
      dx + location.getX(), dy + location.getY(),
      location.getWidth(), location.getHeight()
    );
  }



  public boolean isCountAllowedInPopup()
  {
    return false;
  }


  /*========================================================================*/

  /// Drawing internals.
  /**
   * These methods are called by draw() to handle particular drawing details.
   */

  private void drawShadow(Graphics2D g2, Rectangle2D zone)
  {
    // The translucent colour is stacked: overlapping fills darken toward the centre, and with
    // density 15 and four rects the inner core reaches an alpha of about 60.
    g2.setColor(new Color(0, 0, 0, SHADOW_DENSITY));
    Rectangle2D.Double shadow =
      new Rectangle2D.Double(
        zone.getX() + SHADOW_OFFSET, zone.getY() + SHADOW_OFFSET,
        zone.getWidth(), zone.getHeight()
      );

    for (int i = 0; i < SHADOW_MULTIPLES; i++)
    {
      // Each step grows the shadow by a quarter of the spread: 0, 1, 2 and 3 pixels for the
      // current constants.
      float shadowStep = (float)i * SHADOW_SPREAD / (float)SHADOW_MULTIPLES;

      g2.fill(RectangleUtilities.expand(shadow, shadowStep));
    }
  }


  private void drawFocus(Graphics2D g2, Rectangle2D zone)
  {
    g2.setColor(Color.BLACK);
    // The caller's stroke is saved and restored so the dashed focus outline does not leak into
    // later drawing.
    Stroke stroke = g2.getStroke();
    float[] pattern = {5.0f};

    // Dashed outline.
    g2.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f, pattern, 0.f));
    g2.draw(zone);
    g2.setStroke(stroke);
  }


  private void drawGlow(Graphics2D g2, Rectangle2D zone)
  {
    // Outer glow.
    g2.setColor(
      new Color(
        BACKGROUND_BEGIN_COLOR.getRed(),
        BACKGROUND_BEGIN_COLOR.getGreen(),
        BACKGROUND_BEGIN_COLOR.getBlue(),
        100
      )
    );

    Stroke stroke = g2.getStroke();
    // The wide stroke is centred on the edge, so half of it falls under the box fill drawn
    // afterwards and only about 6 pixels of glow show outside.
    g2.setStroke(new BasicStroke(12.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

    g2.draw(zone);
    g2.setStroke(stroke);
  }


  private void drawBox(Graphics2D g2, Rectangle2D zone, ZoneVariable[] v, boolean active, Zone target)
  {
    Color beginColor;
    Color endColor;

    // Set up drop zone fill.
    if (canDrop(v, target))
    {
      // A droppable zone is green while active and keeps its normal yellow fill otherwise.
      beginColor = (active) ? HIGHLIGHT_BEGIN_COLOR : BACKGROUND_BEGIN_COLOR;
      endColor = (active) ? HIGHLIGHT_END_COLOR : BACKGROUND_END_COLOR;
    }

    // Set up deny zone fill.
    else
    {
      // While active, a refused drop fills solid red; otherwise the grey deny gradient shows.
      beginColor = (active) ? Color.red : DENY_BEGIN_COLOR;
      endColor = (active) ? Color.red : DENY_END_COLOR;
    }

    // Fill box.
    g2.setPaint(
      new GradientPaint(
        (float)zone.getMinX(), (float)zone.getMinY(),
        beginColor,
        (float)zone.getMinX(), (float)zone.getMaxY(),
        endColor
      )
    );
    // The gradient runs top to bottom at a fixed x, so the begin colour is at the top edge.
    g2.fill(zone);

    // Draw box edge.
    g2.setColor(TEXT_COLOR);
    g2.draw(zone);
  }


  private void drawText(Graphics2D g2, Rectangle2D zone, String title, String content)
  {
    // Draw the text within the box.
    if (content != null)
    {
      PositionedText text =
        PositionedText.makeWithinShape(content, TEXT_CONTEXT, angle, null, zone);
      text.draw(new G2DTextDrawer(g2), TEXT_COLOR);
    }

    // Draw the title, just above the top left corner of the box.
    g2.setFont(TITLE_FONT);
    // The title is measured with the title font just set, so the white backing strip fits its
    // text.
    float width = (float)g2.getFont().getStringBounds(title, g2.getFontRenderContext()).getWidth();
    g2.setPaint(new Color(255, 255, 255, 127));
    // A half-transparent white strip 10 pixels high sits just above the box so the title stays
    // readable over the canvas.
    g2.fill(new Rectangle2D.Float((float)zone.getX() + 1, (float)(zone.getY() - 11), width + 4, 10));
    g2.setPaint(Color.black);
    g2.drawString(title, (float)zone.getX() + 2, (float)(zone.getY() - 2));
  }

  /** Draws a small box with an 'x' in it. **/
  private void drawClose(Graphics2D g2)
  {
    Rectangle2D cBox = getCloseBox();
    if (cBox == null)
      return;
    g2.setColor(Color.white);
    g2.fill(cBox);

    g2.setPaint(Color.black);
    // The stroke is replaced and not restored; afterwards it is set to a default BasicStroke, not
    // to the caller's stroke.
    g2.setStroke(new BasicStroke(.75f));
    g2.draw(new Line2D.Double(cBox.getMinX() + 2.0, cBox.getMinY() + 2.0, cBox.getMaxX() - 2.0, cBox.getMaxY() - 2.0));
    g2.draw(new Line2D.Double(cBox.getMaxX() - 2.0, cBox.getMinY() + 2.0, cBox.getMinX() + 2.0, cBox.getMaxY() - 2.0));
    g2.setStroke(new BasicStroke()); // return to default thickness
    g2.draw(cBox);
  }

  Rectangle2D getCloseBox() {
    // The close box is half of the zone's shorter side, inset 3 pixels from the top right; a 40 by
    // 20 zone gives a 10 pixel box.
    double size = Math.min(location.getHeight(),location.getWidth()) / 2;
    return new Rectangle2D.Double(location.getMaxX() - size -3, location.getMinY() + 3, size, size);
  }

  /** Are all the variables allowed on this Zone? **/
  protected boolean canDropOnZone(ZoneVariable[] vars) {
    // A zone with no categorical setting accepts every variable type.
    if(getCategorical() == null) return true;

    for(ZoneVariable zv : vars) {
      // Rule for categorical:
      if(getCategorical()) {
        if(!zv.getVariableType().mayBeCategorical()) {
          return false;
        }

      // Rule for continuous:
      } else {
        if(!zv.getVariableType().mayBeContinuous()) {
          return false;
        }
      }
    }
    return true;
  }

  /** Is a drop allowed on this zone, ignoring summary stats? (But count is OK!) **/
  protected boolean canDropNoSummaryStatistics(ZoneVariable[] vars) {
    // Count is not a summary statistic here, because only variables with a stat name are refused.
    return !isSummaryStatisticInArray(vars) && canDropOnZone(vars);
  }

  /** Can a variable with this name be dropped on this zone? **/

  protected abstract boolean canDrop(ZoneVariable[] v, Zone target);



  /** Call this if you think it is ok to contain empty variables.
    * @return boolean might be overridden by extending classes.
    */
  public boolean isEmpty() {
    return false;
  }



  protected abstract SpecificationAction doDrop(ZoneVariable[] v);

  protected abstract SpecificationAction doClear();

  /** Make a proper Variable specification Action. */
  protected SpecificationAction makeVariableWrapper(
    AbstractVariableSpecificationAction act, ZoneVariable[] vars)
  {
    // These are computed before the empty check below; highestLevel reads the variable types of
    // every element.
    MeasurementLevel ml = highestLevel(vars);
    Boolean categorical = isCategorical(vars);

    if(vars.length == 0 ) {
      throw new IllegalStateException("Must have a valid variable");
    }

    // One variable without multiple-response components becomes a plain variable; with components
    // it becomes a multiple-response variable. Several variables are passed by name only.
    if(1 == vars.length) {
      ZoneVariable v = vars[0];

      if(v.getMrComponents() == null) {
        return new MakeVariableForAction(
          act,
          v.getName(), ml, categorical, v.getDateFormat(),
          v.getLabel(), v.getLabelColumn(), v.getOutputFormat());
      } else {
        return new MakeMultipleResponseVariableForAction(
          act,
          v.getName(), v.getSourceID(), v.getMrComponents(),
          v.getMrLabels(), v.getMrVariableLabels(), ml,
          v.getLabel(), v.getIsCategoryComponentMR(), v.getOutputFormat());
      }

    } else {
      String[] names = new String[vars.length];

      for(int i = 0; i < vars.length; ++i) {
        names[i] = vars[i].getName();
      }

      return new MakeMultiVariableForAction(act, names, ml);
    }
  }

  protected SetSummaryStatisticAction getDefaultSummaryStatisticAction(ZoneVariable[] vars)
  {
    SetSummaryStatisticAction act = null;
    // Default based on measurement level:
    MeasurementLevel ml = highestLevel(vars);

    // Categorical data gets mode when nominal and median otherwise; continuous data gets mean for
    // interval or ratio, median for ordinal and mode for nominal. Any other level leaves the
    // result null.
    if(Boolean.TRUE.equals(isCategorical(vars))) {

      if(ml == MeasurementLevel.nominal) {
        act = new SetSummaryStatisticAction(SummaryType.MODE);
      } else {
        act = new SetSummaryStatisticAction(SummaryType.MEDIAN);
      }
    } else if(ml == MeasurementLevel.interval) {
      act = new SetSummaryStatisticAction(SummaryType.MEAN);

    } else if(ml == MeasurementLevel.ordinal) {
      act = new SetSummaryStatisticAction(SummaryType.MEDIAN);

    } else if(ml == MeasurementLevel.nominal) {
      act = new SetSummaryStatisticAction(SummaryType.MODE);

    } else if(ml == MeasurementLevel.ratio) {
      act = new SetSummaryStatisticAction(SummaryType.MEAN);
    }
    return act;
  }

  /** If even one of the vars can only be Categorical, it's Categorical.
      Otherwise, if one can only be Continuous, it's Continuous.*/
  private Boolean isCategorical(ZoneVariable[] vars) {
    // If the Zone knows best...
    if(categorical != null) {
      // The zone's own setting overrides anything read from the variables.
      return categorical;
    }

    Boolean b = null;

    if(categorical == null) {
      for(int i=0; i < vars.length; ++i) {
        // To determine that a computed variable is not categorical,
        // but at the same time to reserve the option to set it to
        // continuous as the default summary scale, check some logic:
        VariableType vt = vars[i].getVariableType();
        if (vt != null) {
          // One variable that cannot be continuous makes the result true, and a later variable
          // cannot turn it back to false.
          if(!vt.mayBeContinuous()) {
            b = Boolean.TRUE;
          } else if(!vt.mayBeCategorical() && !Boolean.TRUE.equals(b)) {
            b = Boolean.FALSE;
          }
        }
      }
    }

    return b;
  }
  private MeasurementLevel highestLevel(ZoneVariable[] vars)
  {
    // Default to scale:
    MeasurementLevel ret = MeasurementLevel.ratio;

    // Starting at ordinal keeps a categorical zone from reporting a continuous level even when
    // every variable is ratio.
    if(Boolean.TRUE.equals(categorical)) {
      // Categorical zones start at ordinal.
      ret = MeasurementLevel.ordinal;
    }

    for(ZoneVariable zv : vars) {
      // The weakest level among the variables wins, so nominal and ratio together give nominal.
      MeasurementLevel ml = zv.getVariableType().getMeasurementLevel();
      // Using the weakness logic in MeasurementLevel makes everything as weak
      // as possible:
      if(ml.weakerThan(ret)) {
        ret = ml;
      }
    }
    return ret;
  }

  /** Determines the best aesthetic to assign someone when they are multiple dragged (MDRAG)
   * to a place where modifying aesthetics is the desired action. This is prioritized by simply
   * finding whatever aesthetic has not yet been used for this ElementSpecification.
   * In the event we cannot find an unused aesthetic, then default to making a split.
   * @param espec the element whose aesthetics are checked
   * @return the first unused aesthetic type, or SPLIT
   */
  protected AestheticType getBestUnusedAestheticType(ElementSpecification espec) {

    AestheticSpecification[] aesthetics = espec.getAestheticSpecifications();

    boolean color = true;
    boolean pattern = true;
    boolean size = true;

    for(int i = 0; i < aesthetics.length; ++i) {
      AestheticSpecification a = aesthetics[i];
      // Dash and texture pattern both count as the pattern aesthetic, so either one blocks the
      // other.
      if(a instanceof ColorAestheticSpecification) {
        color = false;
      }
      if(a instanceof PatternAestheticSpecification) {
        pattern = false;
      }
      if(a instanceof DashAestheticSpecification) {
        pattern = false;
      }
      if(a instanceof SizeAestheticSpecification) {
        size = false;
      }
    }

    // Priority is color, then pattern or dash, then size; when all are taken the variables are
    // split instead.
    if(color) {
      return AestheticType.COLOR;
    }

    if(pattern) {
      // Lines and paths use dashes instead of texture patterns.
      if(espec instanceof LineSpecification || espec instanceof PathSpecification) {
        return AestheticType.DASH;
      }
      return AestheticType.TEXTURE_PATTERN;
    }

    if(size) {
      return AestheticType.SIZE;
    }
    return AestheticType.SPLIT;
  }


  protected ZoneVariable getSummary(ZoneVariable[] vars) {
    for(ZoneVariable var : vars) {
      if(var.getStatName() != null) {
        return var;
      }
    }
    return null;
  }

  /**
   * Returns true if the variables fit the existing dimension at the given index
   * (continuous or categorical, date or not), or if there is nothing to match.
   * @param vars the variables to add
   * @param dimnum the dimension index
   * @return whether the variables match the other elements
   */
  protected boolean matchesOtherElements(ZoneVariable[] vars, int dimnum) {
    ElementSpecification espec = (ElementSpecification)getSpecification();
    GraphSpecification graph = (GraphSpecification)espec.getParent();
    ElementSpecification[] elements = graph.getElementSpecifications();

    // With only one element there is nothing to be consistent with, so any variables are accepted.
    if(elements.length < 2) {
      return true;
    }

    DimensionSpecification[] dims = ActionHelper.getCoordinates(espec).getDimensionSpecifications();

    // No existing dimension at this index to match.
    if(dims.length <= dimnum) {
      return true;
    }

    // The vars must match the continuity of the existing dimension.
    if(ActionHelper.isDimensionContinuous(dims[dimnum])) {
      for(ZoneVariable var : vars) {
        if(!var.getVariableType().mayBeContinuous()) {
          return false;
        }
      }
    // is categorical:
    } else {
      for(ZoneVariable var : vars) {
        if(!var.getVariableType().mayBeCategorical()) {
          return false;
        }
      }
    }

    // If there are any date matches required - make sure the new variable matches dateness.
    if(ActionHelper.isDate(dims[dimnum])) {
      for(ZoneVariable var : vars) {
        if(!var.getVariableType().isDate()) {
          return false;
        }
      }
    } else {
      for(ZoneVariable var : vars) {
        if(var.getVariableType().isDate()) {
          return false;
        }
      }
    }
    return true;
  }

  /*========================================================================*/

  /// Fields.

  private final double angle;

  private final Specification specification;
  private final Boolean categorical;
  private Rectangle2D location;
  private String title;
  private String content;
}
