package com.qualara.vis.action.variable;

import com.qualara.vis.action.AbstractVariableSpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.UnknownColumnException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.FormatSpecification;

/**
 * Single-column version of MakeMultiVariableForAction. It points the base action straight at the
 * source variable, with no expression variable around it.
 */
public class MakeVariableForAction extends AbstractMakeVariableAction {
  private final String sourceName;

  private final Boolean categorical;

  private final MeasurementLevel level;

  private final String dateFormat;

  private final String label;

  private final String labelColumn;

  private final FormatSpecification outputFormat;

  public MakeVariableForAction(AbstractVariableSpecificationAction base,
      String sourceName, Boolean categorical) {
    this(base, sourceName, null, categorical, null, null, null, null);
  }

  /**
   * As the three-argument constructor; a new variable also gets the measurement level and the
   * pattern its dates are read with, where they are not null.
   */
  public MakeVariableForAction(AbstractVariableSpecificationAction base,
      String sourceName, MeasurementLevel level, Boolean categorical, String dateFormat) {
    this(base, sourceName, level, categorical, dateFormat, null, null, null);
  }

  /**
   * As the three-argument constructor; a new variable also gets the measurement level, the
   * pattern its dates are read with, its label, the column holding the labels of its
   * categories and its display format, each where it is not null.
   */
  public MakeVariableForAction(AbstractVariableSpecificationAction base,
      String sourceName, MeasurementLevel level, Boolean categorical, String dateFormat,
      String label, String labelColumn, FormatSpecification outputFormat) {
    super(base);
    this.sourceName = sourceName;
    this.categorical = categorical;
    this.level = level;
    this.dateFormat = dateFormat;
    this.label = label;
    this.labelColumn = labelColumn;
    this.outputFormat = outputFormat;
  }

  protected void setVariable(VisualizationSpecification spec,
      ElementSpecification element) throws VisualizationException {
    DefineSourceVariableAction defineSourceVariableAction = new DefineSourceVariableAction(
        sourceName, categorical, level, null, null, dateFormat, label, labelColumn, outputFormat);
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
