/*
 * Sets the base action's variable to an expression that joins one constant derived variable per
 * label with "+". For each label, setVariable reuses a derived variable whose value is
 * "constant(label)" or adds a new one carrying the label. It then reuses an expression variable
 * with the same expression, or adds a categorical one. For example, labels {"a","b"} whose derived
 * ids are d1 and d2 give the expression "d1+d2".
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.AbstractVariableSpecificationAction;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

public class MakeMultiConstantVariableForAction extends
    AbstractMakeVariableAction {
  private final String[] labels;

  public MakeMultiConstantVariableForAction(AbstractVariableSpecificationAction base,
      String[] labels) {
    super(base);
    this.labels = labels;
    // The labels are stored before this check, but a null or empty array makes the constructor
    // throw, so no instance ever holds one.
    if (labels == null || labels.length < 1)
      throw new IllegalArgumentException("Need some valid labels");
  }

  protected void setVariable(VisualizationSpecification spec,
      ElementSpecification element) {
    DerivedVariableSpecification[] dv = new DerivedVariableSpecification[labels.length];
    for (int i = 0; i < labels.length; i++) {
      String value = "constant(" + labels[i] + ")";
      dv[i] = ActionHelper.findDerivedVariableWithValue(spec, value);
      if (dv[i] == null) {
        dv[i] = new DerivedVariableSpecification(value, true);
        dv[i].setLabel(labels[i]);
        spec.addVariable(dv[i]);
      }
    }
    // The ids are read after the loop, so new and reused derived variables both contribute in
    // label order.
    String expression = buildExpression(dv);
    ExpressionVariableSpecification v = ActionHelper
        .findExpressionVariableWithExpression(spec, expression);
    // An existing variable is matched by its exact expression text, so the same labels in a
    // different order produce a different variable.
    if (v == null) {
      // New!
      v = new ExpressionVariableSpecification(expression, Boolean.TRUE);
      spec.addVariable(v);
    }
    // base receives the id whether the expression variable was found or newly created.
    base.setVariableID(v.getId());
  }

  private String buildExpression(DerivedVariableSpecification[] dv) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < dv.length; i++) {
      if (i > 0)
        b.append("+");
      b.append(dv[i].getId());
    }
    return b.toString();
  }

}
