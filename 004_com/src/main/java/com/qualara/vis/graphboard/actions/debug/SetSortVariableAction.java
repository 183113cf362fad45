/*
 * Sorts the variable behind the model's current hit item, either by a fixed SortMethodType or,
 * when built with a null method, by the summed values of a second variable. modelChanged
 * recomputes the target variable, and for the sum case the statistic variable, on every model
 * event. It enables the action only when a target was found. actionPerformed then builds the
 * matching specification action, targets it at that variable and applies it through the model.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.variable.SetStatisticVariableSortAction;
import com.qualara.vis.action.variable.SetVariableSortAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.statistic.SummaryType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SetSortVariableAction extends AbstractAction implements NviznModelEventListener {
  
  private Graphboard graphboard;
  private final SortMethodType method;
  private VariableSpecification var;
  private VariableSpecification other;
  
  public SetSortVariableAction( Graphboard graphboard, SortMethodType method) {
    super("Sort By " + getName( method));
    this.graphboard = graphboard;
    this.method = method;
    graphboard.getModel().addListener(this);
    setEnabled(false);
  }

  /**
   * A null method stands for sorting by summed values, so the label becomes "Sort By Sum Values".
   */
  private static String getName( SortMethodType method) {
    if ( method == null) {
      return "Sum Values";
    }
    return method.toString();
  }

  public void modelChanged(NviznModelEvent event) {
    HitInfo info = graphboard.getModel().getHitItem();
    if ( info == null) {
      var = null;
    } else {
      var = ActionHelper.getUniqueVariable( info.getSpecification());
    }
    // The sum sort needs a second variable taken from the elements along dimension 1. That
    // variable is looked up only when the hit lies in a containing graph at dimension index 1. var
    // is cleared whenever no such variable is held, which disables the action.
    if (( info != null) && ( method == null)) {
      if ( info.getContainingGraph() != null && info.getDimensionIndex() == 1) {
        other = ActionHelper.getVariableFromElements( info.getContainingGraph(), 1);
      }
      if ( other == null) {
        var = null;
      }
    }
    setEnabled( var != null);
  }

  public void actionPerformed(ActionEvent event) {
    try {
      if (var == null) {
        return;
      }
      SpecificationAction action;
      if (method == null) {
        action = new SetStatisticVariableSortAction( other.getId(), SummaryType.SUM, Boolean.TRUE);
      } else {
        action = new SetVariableSortAction( method);
      }
      action.setTargetSpec( var);
      graphboard.getModel().apply( action);
    } catch ( NviznModelException e) {
      graphboard.getErrorHandler().handleThrowable( e);
    }
  }
  
}
