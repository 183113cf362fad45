package com.qualara.vis.specification.axis;

/**
 * A specification describing the appearance of the minor tick marks on an axis.
 */
public class MinorTicksSpecification extends TicksSpecification {

  private static final String NUMBER = "number";
  private static final String[] PARTS = {
    "mark",
  };

  /**
   * Constructor
   */
  public MinorTicksSpecification() {
    super(PARTS);
  }
  
  /**
   * Constructor.
   * @param gridLines generate gridlines for these minor ticks.
   */
  public MinorTicksSpecification(boolean gridLines) {
    // Delegates to the no-argument constructor, so the parts are registered before any gridline
    // child is added.
    this();
    if (gridLines) {
        this.setGridLinesChild(new GridlineSpecification());
    }
  }

  /**
   * Set the number of ticks to draw in the space between two major ticks.
   * @param number Positive number of ticks between major ticks, or null if unset.
   */
  public void setNumber(Integer number) {
    if (number != null) {
      // Only negative values throw, so zero is accepted. Null skips the check and unsets the
      // number.
      if (number < 0) {
        throw new IllegalArgumentException("Number of minor ticks must be a positive integer");
      }
    }
    setAttribute(NUMBER, number);
  }

  /**
   * Get the number of ticks to draw in the space between two major ticks.
   * @return number of minor ticks between major ticks, or null if unset.
   */
  public Integer getNumber() {
    return getAttributeAsInt(NUMBER);
  }
}
