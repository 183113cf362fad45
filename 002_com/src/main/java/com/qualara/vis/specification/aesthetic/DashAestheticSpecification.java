package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;

import java.util.List;

/**
 * The Dash aesthetic specification for mapping data values to dash lengths.
 *
 */
public class DashAestheticSpecification extends AestheticSpecification implements Cycles
{

  /**
   * Constructs a DashAestheticSpecification object.
   */
  public DashAestheticSpecification()
  {
    this(null, null);
  }

  /**
   * Constructs a DashAestheticSpecification object.
   *
   * @param var a VariableSpecification object specifying
   * how data maps to dash aesthetic.
   */
  public DashAestheticSpecification(VariableSpecification var)
  {
    this(var, null);
  }

  /**
   * Constructs a DashAestheticSpecification object.
   * @param var a VariableSpecification object specifying
   * how data maps to dash aesthetic.
   * @param spec a SummaryStatisticSpecification object specifying
   * the summary statistic to apply on the raw input data.
   */
  private DashAestheticSpecification(VariableSpecification var, SummaryStatisticSpecification spec)
  {
    // This constructor is private, so callers cannot supply a summary statistic, and it stays null
    // through both public constructors.
    super("dash", var, spec);
  }

  /**
   * Gets the mappings from input values to dash aesthetics
   * via zero or more <Map> elements.
   *
   * @return an array of DashMappingSpecification objects
   * specifying mappings from specific values to dash aesthetics.
   */
  public DashMappingSpecification[] getAestheticMappings()
  {
    List children = getMatchingChildren(DashMappingSpecification.class);
    return (DashMappingSpecification[])children.toArray(new DashMappingSpecification[children.size()]);
  }

  /**
   * Specifies a a collection of StyleSpecification or
   * CycleSpecification objects to use when a discrete
   * input variable does not match any value in a mapping
   * via <Map> elements. The aesthetic value is then taken
   * from the next CycleSpecification, or next style repeatedly
   * from the cycle.
   *
   * @return StyleCycleSpecification StyleCycleSpecification object.
   */
  public StyleCycleSpecification getCycle()
  {
    // This returns null when no cycle has been set.
    return (StyleCycleSpecification) getAttributeAsSpecification("cycle");
  }

  /**
   * Sets the StyleCycleSpecification object.
   *
   * @param spec a StyleCycleSpecification object specifying the cycle.
   */
  public void setCycle(StyleCycleSpecification spec)
  {
    setAttribute("cycle", spec);
  }

  /**
   * Context-dependent: Specifies a mapping from a discrete attribute to a one or more dash lengths.
   *
   * @param aestheticMappingSpec a DashMappingSpecification object specifying mappings from a discrete
   * variable to properties of a dash
   */
  public void addAestheticMapping(DashMappingSpecification aestheticMappingSpec)
  {
    // Mappings are added as children. Nothing checks for duplicate From values.
    add(aestheticMappingSpec);
  }

  /**
   * Gets the lengths of the dash that are used when a missing value occurs in the data.
   *
   * @return missingLengths an array of Length objects specifying the length of dashes that replace missing values
   * in the data when a dash is being defined by a sequence of two or more lengths.
   */
  public Length[] getMissing()
  {
    // Several lengths are stored as one joined string. The test uses "100%;200%;5px" as an allowed
    // missing value, and this splits it back into three lengths.
    return Length.makeLengthArray(getAttributeAsString("missing"));
  }

  /**
   * Sets the lengths of the dash that are used when a missing value occurs in the data.
   *
   * @param v an array of Length objects specifying the length of dashes that replace missing values
   * in the data when a dash is being defined by a sequence of two or more lengths.
   */
  public void setMissing(Length[] v)
  {
    // The array is joined into a single string, so the attribute holds text rather than Length
    // objects.
    setAttribute("missing", Length.getLengthsAsString(v));
  }

}
