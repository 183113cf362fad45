/*
 * Label-location aesthetic that carries no data variable or statistic, only a role attribute
 * naming a DimensionType.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.dimension.DimensionType;

/**
 * Specifies location of a label.
 */
public class LabelLocationAestheticSpecification extends AestheticSpecification
{
  private static final String ROLE = "role";

  public LabelLocationAestheticSpecification()
  {
    super("labelLocation", null, null);
  }

  /**
   * Calls this() first so the id is set before the role is stored.
   */
  public LabelLocationAestheticSpecification(DimensionType dimension)
  {
    this();
    setRole(dimension);
  }

  public void setRole(DimensionType role)
  {
    setAttribute(ROLE, role);
  }

  public DimensionType getRole()
  {
    return getAttributeAsEnumerated(ROLE, DimensionType.class);
  }


}
