package com.qualara.vis.util;

/**
 * Enum for the different options on what the boundary means.
 * 
 */
public final class BoundaryOption {

  /**
   * A bounds setting indicating that the measurements are in native coordinates.
   */
  public static final BoundaryOption UNTRANSFORMED = new BoundaryOption(
      "untransformed", 0);

  /**
   * A bounds setting indicating that the measurements are in visible
   * coordinates, which incorporates distances based upon the actual output
   * device coordinates (such as pixels).
   */
  public static final BoundaryOption VISIBLE = new BoundaryOption("visible", 1);

  /**
   * A bounds setting which is partially transformed, so that the outer most
   * elements have bounds in visible coordinates, and other bounds are layed out
   * in terms of the outer most elements.
   */
  public static final BoundaryOption LOGICAL = new BoundaryOption("logical", 2);

  /**
   * A bounds setting which is partially transformed, so that the outer most
   * elements have bounds in visible coordinates, and other bounds are layed out
   * in terms of the outer most elements, where the outer most elements has had
   * adjustments to the bounds which provide spacing between, and outside of the
   * elements.
   */
  public static final BoundaryOption LOGICAL_WITH_MARGINS = new BoundaryOption(
          "logicalWithMargins", 3);

  private final String name;

  /**
   * The index is assumed to be the zero-based declaration order. Nothing checks it, so new options
   * must keep the indices unique.
   */
  private final int index;

  /**
   * Creates a bounds setting.
   * 
   * @param name The name of this setting.
   * @param index The index of this setting (eg. an integer from 0, counting up).
   */
  private BoundaryOption(String name, int index) {
    this.name = name;
    this.index = index;
  }

  /**
   * Returns a string representation of this setting.
   */
  public String toString() {
    return name;
  }

  /**
   * Returns the index of this setting (from zero).
   */
  int getIndex() {
    return index;
  }
}
