package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;

import java.util.List;

/**
 * The Image aesthetic specification for mapping data values to image URL's.
 *
 */
public class ImageAestheticSpecification extends AestheticSpecification implements Cycles
{

  /**
   * Constructs a ImageAestheticSpecification object.
   */
  public ImageAestheticSpecification()
  {
    this(null);
  }

  /**
   * Constructs a ImageAestheticSpecification object.
   *
   * @param var a VariableSpecification object specifying
   * how data maps to image aesthetic.
   */
  public ImageAestheticSpecification(VariableSpecification var)
  {
    // The image aesthetic never takes a summary statistic.
    super("image", var, null);
  }

  /**
   * Gets the mappings from input values to image aesthetics
   * via zero or more <Map> elements.
   *
   * @return an array of StringMappingSpecification objects
   * specifying mappings from specific string values to image aesthetics.
   */
  public StringMappingSpecification[] getAestheticMappings()
  {
    // Only StringMappingSpecification children count as mappings. Other children are ignored.
    List children = getMatchingChildren(StringMappingSpecification.class);
    return (StringMappingSpecification[])children.toArray(new StringMappingSpecification[children.size()]);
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
   * Context-dependent: Specifies a mapping from a discrete attribute to a
   * specific image URI.
   *
   * @param aestheticMappingSpec a StringMappingSpecification object specifying from
   * a discrete variable to a specific image URI
   */
  public void addAestheticMapping(StringMappingSpecification aestheticMappingSpec)
  {
    // Mappings are kept in insertion order as children, and duplicate From values are not
    // rejected.
    add(aestheticMappingSpec);
  }

  /**
   * Gets the string that is used when a missing value occurs in the data.
   */
  public String getMissing()
  {
    // The missing image is kept as a plain string with no URL check.
    return getAttributeAsString("missing");
  }

  /**
   * Sets the string that is used when a missing value occurs in the data.
   */
  public void setMissing(String image)
  {
    setAttribute("missing", image);
  }

}
