/*
 * Sets the base action's variable to an expression built from several source columns. setVariable
 * first runs a DefineSourceVariableAction for each column name, which finds or creates its source
 * variable. The action is aimed at this action's target specification, or else at the element.
 * buildExpression then looks those variables up again by name and categorical flag, and joins
 * their ids with "+". Where nesting names are given, each id is followed by "/" and a constant
 * derived variable for its nesting name. An expression variable with that exact text is reused, or
 * a new one is added, and its id goes to base.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.AbstractVariableSpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.UnknownColumnException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

public class MakeMultiVariableForAction extends AbstractMakeVariableAction {
  /**
   * Column names in the order they appear in the expression.
   */
  private final String[] sourceNames;

  /**
   * Passed to each DefineSourceVariableAction, used again when buildExpression looks the variables
   * up, and given to a new expression variable. It may be null.
   */
  private final Boolean categorical;

  /**
   * Either null or one entry per source name; a null entry means no nesting for that column.
   */
  private final String[] nestingNames;

  private final MeasurementLevel level;

  public MakeMultiVariableForAction(AbstractVariableSpecificationAction base,
      String[] sourceNames, Boolean categorical, String[] nestingNames) {
    this(base, sourceNames, categorical, nestingNames, null);
  }

  /**
   * New columns get the measurement level; nominal and ordinal levels make them categorical,
   * interval and ratio continuous.
   */
  public MakeMultiVariableForAction(AbstractVariableSpecificationAction base,
      String[] sourceNames, MeasurementLevel level) {
    // A null level leaves categorical null. Otherwise categorical is TRUE only for levels weaker
    // than interval, and nesting is not used.
    this(base, sourceNames, level == null ? null : Boolean.valueOf(level.weakerThan(MeasurementLevel.interval)),
        null, level);
  }

  private MakeMultiVariableForAction(AbstractVariableSpecificationAction base,
      String[] sourceNames, Boolean categorical, String[] nestingNames, MeasurementLevel level) {
    super(base);
    this.level = level;
    this.sourceNames = sourceNames;
    this.categorical = categorical;
    this.nestingNames = nestingNames;
    // Both checks run after the fields are set, but a failure throws out of the constructor.
    if (sourceNames == null || sourceNames.length < 1)
      throw new IllegalArgumentException("Need some valid sourceNames");
    // The lengths must match because buildExpression reads nestingNames[i] for every index of
    // sourceNames.
    if (nestingNames != null && nestingNames.length != sourceNames.length)
      throw new IllegalArgumentException(
          "Nesting names and sourcenames must match up");
  }

  public MakeMultiVariableForAction(AbstractVariableSpecificationAction base,
      String[] sourceNames, Boolean categorical) {
    this(base, sourceNames, categorical, null);
  }

  protected void setVariable(VisualizationSpecification spec,
      ElementSpecification element) throws VisualizationException {
    DataSpecification source = null;
    for (int i = 0; i < sourceNames.length; i++) {
      // Only the name, the categorical flag and the level are passed; the six nulls leave the
      // remaining options of the action unset.
      DefineSourceVariableAction defineSourceVariableAction = new DefineSourceVariableAction(
          sourceNames[i], categorical, level, null, null, null, null, null, null);
      // An explicit target specification takes precedence over the element. If both are null, the
      // action keeps its own default target.
      if (getTargetSpec() != null) {
        defineSourceVariableAction.setTargetSpec(getTargetSpec());
      } else if (element != null) {
        defineSourceVariableAction.setTargetSpec(element);
      }
      SpecificationActionResult result = defineSourceVariableAction
          .modify(spec);
      // A null result means the column could not be bound. The loop stops there, but variables
      // created for earlier names stay in spec.
      if (result == null) {
        throw new UnknownColumnException(sourceNames[i], null);
      }
      VariableSpecification var = (VariableSpecification) result
          .getPrimarySpecification();
      // source ends as the last non-null source among the variables, and stays null if none has
      // one.
      if (var.getSource() != null)
        source = var.getSource();
    }
    // The expression is built only after every source variable exists, because buildExpression
    // throws IllegalStateException if a lookup fails.
    String expression = buildExpression(spec);
    ExpressionVariableSpecification v = ActionHelper
        .findExpressionVariableWithExpression(spec, expression);
    // A reused expression variable keeps its own source and categorical flag; only a new one gets
    // the values computed here.
    if (v == null) {
      // New!
      v = new ExpressionVariableSpecification(expression, categorical);
      v.setSource(source);
      spec.addVariable(v);
    }
    base.setVariableID(v.getId());
  }

  private String buildExpression(VisualizationSpecification spec) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < sourceNames.length; i++) {
      SourceVariableSpecification v = ActionHelper.findSourceVariableWithName(
          spec, sourceNames[i], categorical);
      if (v == null)
        throw new IllegalStateException("Tried to create " + sourceNames[i]
            + " but somehow failed ...");
      if (i > 0)
        b.append("+");
      b.append(v.getId());
      // For example, with sourceNames {"x","y"}, nestingNames {"g", null} and ids sx, sy and dg,
      // the expression is "sx/dg+sy".
      String nestingName = nestingNames == null ? null : nestingNames[i];
      if (nestingName != null) {
        String value = "constant(" + nestingName + ")";
        DerivedVariableSpecification derived = ActionHelper
            .findDerivedVariableWithValue(spec, value);
        // Nesting constants are shared: the same nesting name reuses the derived variable whose
        // value is "constant(name)", as in MakeMultiConstantVariableForAction.
        if (derived == null) {
          derived = new DerivedVariableSpecification(value, true);
          derived.setLabel(nestingName);
          spec.addVariable(derived);
        }
        b.append("/");
        b.append(derived.getId());
      }
    }
    return b.toString();
  }
}
