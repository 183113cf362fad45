/*
 * Sets the position modifier on each element the base action visits. A null type sets it to null,
 * as the tests exercise, and elements that already hold the requested value return null to report
 * no change.
 */
package com.qualara.vis.action.element;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionModifierType;

public class SetPositionModifierAction extends SpecificationAction {

  private PositionModifierType type;

  public SetPositionModifierAction(PositionModifierType type) {
    super(ACTS_ON_MULTIPLE_ELEMENTS);
    this.type = type;
  }

  public Specification modifyElement(ElementSpecification element, GraphSpecification graph, VisualizationSpecification spec)
    throws VisualizationException
  {
    // Return null, indicating that nothing has changed
    if (element.getPositionModifier() == type) {
      return null;
    } else {
      // Returning the element marks it as changed for the caller.
      element.setPositionModifier(type);
      return element;
    }
  }

}
