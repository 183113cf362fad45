package com.qualara.vis.action.variable;

import com.qualara.vis.action.AbstractVariableSpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.UnknownColumnException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

/**
 * Single-column version of MakeMultiVariableForAction. It points the base action straight at the
 * source variable, with no expression variable around it.
 */
public class MakeVariableForAction extends AbstractMakeVariableAction {
  private final String sourceName;

  private final Boolean categorical;

  public MakeVariableForAction(AbstractVariableSpecificationAction base,
      String sourceName, Boolean categorical) {
    super(base);
    this.sourceName = sourceName;
    this.categorical = categorical;
  }

  protected void setVariable(VisualizationSpecification spec,
      ElementSpecification element) throws VisualizationException {
    DefineSourceVariableAction defineSourceVariableAction = new DefineSourceVariableAction(
        sourceName, categorical);
    // The explicit target takes precedence over the element, as in the multi-column action.
    if (getTargetSpec() != null) {
      defineSourceVariableAction.setTargetSpec(getTargetSpec());
    } else if (element != null) {
      defineSourceVariableAction.setTargetSpec(element);
    }
    SpecificationActionResult result = defineSourceVariableAction.modify(spec);
    // A null result means the column could not be defined, which is reported as an unknown column.
    if (result == null) {
      throw new UnknownColumnException(sourceName, null);
    }
    VariableSpecification var = (VariableSpecification) result
        .getPrimarySpecification();
    base.setVariableID(var.getId());
  }

}
