package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;

/**
 * An enumerated list of dash types.
 *
 */
public class DashType extends EnumeratedType
{

  /**
   * Entries alternate between dash and gap. Percent values are relative and DOT is a fixed 0.2
   * pixels. This is null for SOLID only.
   */
  private Length[] dashArray;

  private static final Length DOT = new Length(0.2f, UnitType.PX);
  private static final Length TWO = new Length(200, UnitType.PERCENT);
  private static final Length FOUR = new Length(400, UnitType.PERCENT);
  private static final Length EIGHT = new Length(800, UnitType.PERCENT);
  private static final Length TWELVE = new Length(1200, UnitType.PERCENT);

  public static final DashType SOLID = new DashType("solid", null);
  /**
   * A long dash, then a gap, one dot, and a gap. The "_N_dots" types add one dot-and-gap pair per
   * dot.
   */
  public static final DashType DASH_1_DOT = new DashType("dash_1_dot", new Length[]{FOUR, FOUR, DOT, FOUR});
  public static final DashType DASH2X = new DashType("dash_2x", new Length[]{EIGHT, FOUR});
  public static final DashType DASH_2_DOTS = new DashType("dash_2_dots", new Length[]{FOUR, FOUR, DOT, FOUR, DOT, FOUR});
  public static final DashType DASH_DASH2X = new DashType("dash_dash2x", new Length[]{FOUR, FOUR, EIGHT, FOUR});
  public static final DashType DASH = new DashType("dash", new Length[]{FOUR, FOUR});
  public static final DashType DOTTED = new DashType("dot", new Length[]{DOT, TWO});
  public static final DashType DASH_3_DOTS = new DashType("dash_3_dots", new Length[]{FOUR, FOUR, DOT, FOUR, DOT, FOUR, DOT, FOUR});
  public static final DashType DASH3X = new DashType("dash_3x", new Length[]{TWELVE, FOUR});
  public static final DashType HALF_DASH = new DashType("half_dash", new Length[]{TWO, FOUR});
  public static final DashType DASH_4_DOTS = new DashType("dash_4_dots", new Length[]{FOUR, FOUR, DOT, FOUR, DOT, FOUR, DOT, FOUR, DOT, FOUR});

  /**
   * Constructs a DashType object setting the dashArray
   * member variable with the length array passed in.
   *
   * @param name a string representing the dash name.
   * @param dashArray a Length array that defines the dash.
   */
  private DashType(String name, Length[] dashArray)
  {
    super(name);
    this.dashArray = dashArray;
  }

  /**
   * Gets the dash length array.
   *
   * @return a Length array.
   */
  public Length[] getDashArray()
  {
    // This returns the shared array itself, so a caller that edits it changes the constant for
    // every user.
    return dashArray;
  }



  /**
   * Determines if the passed set of dash lengths are equal to the
   * lengths associated to this DashType instance.
   * @param lengths an array of Length objects.
   * @return true if all lengths match in value and unit.
   */
  public boolean isEqual(Length[] lengths)
  {
    // SOLID has no dash array, so it matches no array of lengths.
    if(lengths == null || dashArray == null || lengths.length != dashArray.length)
      return false;
    for (int i=0; i < lengths.length; i++)
      if (lengths[i].getValue() != dashArray[i].getValue() || lengths[i].getUnit() != dashArray[i].getUnit())
        return false;
    return true;
  }

  public static boolean contains(String name)
  {
    return contains(DashType.class, name);
  }
  /**
   * Looks up the constant by its name string, such as "dash_2x".
   */
  public static DashType get(String name)
  {
    return get(name, DashType.class);
  }
}
