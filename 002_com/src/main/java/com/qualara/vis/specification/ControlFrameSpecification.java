/*
 * Exposes six settings of a control frame (target specification, target attribute, min, max, title
 * and divisions) as typed getter and setter pairs, each passing one fixed key to the inherited
 * attribute methods.
 */
package com.qualara.vis.specification;

import java.util.Collection;
import java.util.Collections;

/**
 *  A frame that controls an attribute of a target specification.
 */
public class ControlFrameSpecification extends FrameSpecification
{
  /**
   * Each getter and its setter share one of these keys, so changing a string changes the key that
   * both of them use.
   */
  private final static String TARGET_SPECIFICATION = "targetSpecification";
  private final static String TARGET_ATTRIBUTE = "targetAttribute";
  private final static String MIN = "min";
  private final static String MAX = "max";
  private final static String TITLE = "title";
  private final static String DIVISIONS = "divisions";

  /**
   * This is an immutable one-key set, built once and shared by every instance, so the target
   * specification is the only one of the six keys passed to the superclass.
   */
  private final static Collection refAttributes = Collections.singleton(TARGET_SPECIFICATION);

  public ControlFrameSpecification()
  {
    super(refAttributes);
  }

  public Integer getDivisions()
  {
    // Divisions is read with the integer accessor, while min and max use the double one.
    return getAttributeAsInt(DIVISIONS);
  }

  public void setDivisions(Integer divisions)
  {
    setAttribute(DIVISIONS, divisions);
  }

  public Double getMax()
  {
    return getAttributeAsDouble(MAX);
  }

  public void setMax(Double max)
  {
    setAttribute(MAX, max);
  }

  public Double getMin()
  {
    return getAttributeAsDouble(MIN);
  }

  public void setMin(Double min)
  {
    setAttribute(MIN, min);
  }

  public String getTargetAttribute()
  {
    return getAttributeAsString(TARGET_ATTRIBUTE);
  }

  public void setTargetAttribute(String targetAttribute)
  {
    setAttribute(TARGET_ATTRIBUTE, targetAttribute);
  }

  public Specification getTargetSpecification()
  {
    return getAttributeAsSpecification(TARGET_SPECIFICATION);
  }

  public void setTargetSpecification(Specification targetSpec)
  {
    setAttribute(TARGET_SPECIFICATION, targetSpec);
  }

  public String getTitle()
  {
    return getAttributeAsString(TITLE);
  }

  public void setTitle(String title)
  {
    setAttribute(TITLE, title);
  }
}
