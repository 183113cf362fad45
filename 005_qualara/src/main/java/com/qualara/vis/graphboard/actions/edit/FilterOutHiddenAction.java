package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.action.filter.ConvertHiddenToFilterAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Create a filter and add that to the model so that the user may
 * remove hidden elements from the cases.
 *
 */
public class FilterOutHiddenAction extends AbstractAction {
  private final Graphboard graphboard;

  public FilterOutHiddenAction(Graphboard graphboard) {
    super(ActionInternationalization.UiBundle.getString("deleteHidden"));
    this.graphboard = graphboard;
  }

  public void actionPerformed(ActionEvent e) {
    try {
      // Catches any exception, not only model exceptions, and reports it through the error
      // handler.
      graphboard.getModel().apply(new ConvertHiddenToFilterAction());
    } catch(Exception ex) {
      graphboard.getErrorHandler().handleThrowable(ex);
    }
  }
}
