package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.GraphSpecification;

import java.util.Collection;
import java.util.Collections;

/**
 * A specification for permitting zooming operations.
 * 
 */
public class ZoomingSpecification extends InteractionSpecification {
    
  /* Attributes */
  private static final String TARGET = "target";
  
  /*
   * The reference attributes in the specification
   */
  private static final Collection referenceAttributes = Collections.singleton(TARGET);
  
  /**
   * Constructor
   */
  public ZoomingSpecification() { 
    // The graph target is the only reference attribute.
    super(referenceAttributes);
  }

  /**
   * Sets the graph to be acted upon
   * 
   * @param target The graph to be acted upon.
   */
  public void setTarget(GraphSpecification target) {
    setAttribute(TARGET,target);
  }
  
  /**
   * Gets the graph to be acted upon
   * 
   * @see #setTarget(GraphSpecification)
   */
  public GraphSpecification getTarget() {    
    // The cast holds because setTarget only accepts a GraphSpecification.
    return (GraphSpecification)getAttributeAsSpecification(TARGET);
  }
}
