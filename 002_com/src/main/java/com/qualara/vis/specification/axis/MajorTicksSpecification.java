package com.qualara.vis.specification.axis;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DurationUnitType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;

import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A specification describing the appearance and location of the major tick marks on an axis.
 */
public class MajorTicksSpecification extends TicksSpecification {
  private static final String TICK_FRAME_STYLE = "tickFrame";
  private static final String BASE = "base";
  private static final String STAGGER = "stagger";
  private static final String LABEL_ANGLE = "labelAngle";
  private static final String DELTA = "delta";
  private static final String DELTA_UNIT = "deltaUnit";
  private static final String LABEL_FREQUENCY = "labelFrequency";
  private static final String LABEL_FORMAT = "labelFormat";

  /**
   * Names of the styled parts. "tickFrame" matches TICK_FRAME_STYLE, which is used for the frame
   * style.
   */
  private static final String[] PARTS = {
    "mark",
    "tickFrame",
  };

  /**
   * Constructor.
   */
  public MajorTicksSpecification() {
    // Passes LABEL_FORMAT as a one-element set along with the parts. The boolean constructor calls
    // the parts-only parent constructor instead, so the two constructors set up the parent
    // differently.
    super(Collections.singleton(LABEL_FORMAT), PARTS);
  }

  /**
   * Constructor.
   * @param gridLines generate gridlines for these major ticks
   */
  public MajorTicksSpecification(boolean gridLines) {
    super(PARTS);
    if (gridLines) {
      // A new gridline child is attached only when asked for; otherwise these ticks have no
      // gridline child.
      setGridLinesChild(new GridlineSpecification());
    }
  }

  /**
   * Set styling for mark labels.
   * @param style Style, or null to unset.
   */
  public void setStyle(TextStyle style) {
    // Only StyleSpecification implementations can be stored, and any other TextStyle throws. Null
    // skips the check and clears the style.
    if ((style != null) && !(style instanceof StyleSpecification)) {
      throw new SpecificationException("Given specification " + style + " is not of the type" + StyleSpecification.class.getSimpleName() + ".");
    }
    super.setMainStyle((StyleSpecification)style);
  }

  /**
   * Get style governed by these ticks.
   * @return Style, or null if unset.
   */
  public TextStyle getStyle() {
    return getMainStyle();
  }

  /**
   * Get a frame style governed by these ticks.  This governs the whole frame,
   * encompassing the tick rectangles.
   * @return Style, or null if unset.
   */
  public FrameStyle getTickFrameStyle() {
    // The cast expects the stored tickFrame style to also be a FrameStyle. The setter only accepts
    // StyleSpecification instances.
    return (FrameStyle)getStyle(TICK_FRAME_STYLE);
  }

  /**
   * Set a frame style governed by these ticks.  This governs the whole frame,
   * encompassing the tick rectangles.
   * @param style Style, or null to unset.
   */
  public void setTickFrameStyle(FrameStyle style) {
    if ((style != null) && !(style instanceof StyleSpecification)) {
      throw new SpecificationException("Given specification " + style + " is not of the type" + StyleSpecification.class.getSimpleName() + ".");
    }
    setStyle(TICK_FRAME_STYLE, (StyleSpecification)style);
  }

  /**
   * Set a hint that categories for this axis should be staggered.
   * @param staggered stagger hint for this axis, null to unset.
   */
  public void setStagger(Boolean staggered) {
    setAttribute(STAGGER, staggered);
  }

  /**
   * Check for a preference that categories for this axis should be staggered.
   * @return stagger hint for this axis, or null if unset.
   */
  public Boolean getStagger() {
    return getAttributeAsBoolean(STAGGER);
  }

  /**
   * Change the angle of the labels for these ticks.  The angle is specified in degrees.
   * @param angle rotation angle, null to unset.
   */
  public void setLabelAngle(Double angle) {
    if (angle != null) {
      // Both bounds are inclusive: -360 and 360 are accepted, while 360.5 throws. Null skips the
      // check and unsets the angle.
      if ((angle < -360) || (angle > 360)) {
        throw new IllegalArgumentException("Label angle must be between -360 and 360");
      }
    }
    setAttribute(LABEL_ANGLE, angle);
  }

  /**
   * Check on the angle of the labels for these ticks.  The angle is specified in degrees.
   * @return rotation angle, or null if unset.
   */
  public Double getLabelAngle() {
    return getAttributeAsDouble(LABEL_ANGLE);
  }

  /**
   * Define a delta value in a scale-specific manner.
   * @param delta value.
   */
  public void setDelta(Double delta) {
    setAttribute(DELTA, delta);
  }

  /**
   * Check for a value that specifies the scale-specific delta between ticks.
   * @return delta value, or null if unset.
   */
  public Double getDelta() {
    return getAttributeAsDouble(DELTA);
  }

  /**
   * Define a unit value in a scale-specific manner.
   * @param unit value.
   */
  public void setDeltaUnit(DurationUnitType unit) {
    setAttribute(DELTA_UNIT, unit);
  }

  /**
   * Check for a value that specifies the scale-specific unit between ticks.
   * @return unit value, or null if unset.
   */
  public DurationUnitType getDeltaUnit() {
    return getAttributeAsEnumerated(DELTA_UNIT, DurationUnitType.class);
  }

  /**
   * Define a frequency for labelled categories.
   * @param number Every nth category will be labelled, or null to unset.
   */
  public void setLabelFrequency(Integer number) {
    if (number != null) {
      // Only negative values throw, so zero is accepted. For example, 4 labels every fourth
      // category.
      if (number < 0) {
        throw new IllegalArgumentException("Label Frequence must be a positive integer");
      }
    }
    setAttribute(LABEL_FREQUENCY, number);
  }

  /**
   * Find the defined frequency for labelled categories.
   * @return Frequency, or null if unset.
   */
  public Integer getLabelFrequency() {
    return getAttributeAsInt(LABEL_FREQUENCY);
  }

  /**
   * Define a base value, which can be used in conjunction with Delta and Unit.
   * @param dateTime base
   */
  public void setBase(DataValue dateTime) {
    setAttribute(BASE, dateTime);
  }

  /**
   * Check for a base value (which would be used in conjunction
   * with the Delta and DeltaUnit values).
   * @return base value
   */
  public DataValue getBase() {
    return getAttributeAsDataValue(BASE);
  }

  /**
   * Get the child specification describing the formatting to use on major ticks for display.
   * @return Text formatting specification, or null if unset.
   */
  public FormatSpecification getLabelFormatChild() {
    return getChild(FormatSpecification.class);
  }

  /**
   * Set a child specification describing the formatting to use on major ticks for display.
   * @param format Text formatting specification.
   */
  public void setLabelFormatChild(FormatSpecification format) {
    // Any existing format child is removed before the new one is added, so repeated calls replace
    // the format and do not stack.
    remove(getLabelFormatChild());
    add(format);
  }

  @Override
  protected void addChildren(Element element, Document document) {
    // Gridline children are written before format children, which fixes their order inside the
    // written element.
    addChildren(getMatchingChildren(GridlineSpecification.class), element, document);
    addChildren(getMatchingChildren(FormatSpecification.class), element, document);
  }
}
