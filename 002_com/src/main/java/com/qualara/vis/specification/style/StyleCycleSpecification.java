/*
 * Specification node that holds cycle specifications and extension specifications as children.
 * Both are added through add and read back by filtering children on their class with
 * getChildrenAsArray.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ExtensionSpecification;

public class StyleCycleSpecification extends AbstractSpecification
{

  /**
   * Constructor for empty style cycle spec
   */
  public StyleCycleSpecification () {
    // An empty array adds no children.
    this(new CycleSpecification [0]);
  }

	/**
	 * Adds the elements in array order; a null array throws NullPointerException at the length
	 * check.
	 */
	public StyleCycleSpecification (CycleSpecification [] subcycles) {
    for (int i = 0; i < subcycles.length; i++) {
    	// A single null element aborts construction, so an instance never holds a null cycle from
    	// this constructor.
    	if (subcycles[i]==null) throw new IllegalArgumentException ("StyleCycleSpecification cannot have null array members");
      add (subcycles[i]);
    }
	}

  public CycleSpecification [] getCycles() {
    return getChildrenAsArray (CycleSpecification.class);
  }

  public void addExtension (ExtensionSpecification extensionSpec) {
    add (extensionSpec);
  }

  public ExtensionSpecification [] getExtensionSpecifications() {
    return getChildrenAsArray (ExtensionSpecification.class);
  }
  public void addCycleChild(CycleSpecification cycleSpecification) {
    add(cycleSpecification);
  }

}
