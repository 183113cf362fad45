/*
 * A Swing action applies ConvertHiddenToFilterAction to the graphboard's model. Any exception, not
 * only model exceptions, is passed to the graphboard's error handler. It registers no model
 * listener, so its enabled state is not managed here.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.action.filter.ConvertHiddenToFilterAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This will apply a filter to hide cases that are excluded.
 */
public class FilterOutHiddenAction extends AbstractAction {

  private final Graphboard graphboard;

  public FilterOutHiddenAction(Graphboard graphboard) {
    super(ActionInternationalization.getLocalizedMessage("deleteHidden"));
    this.graphboard = graphboard;
  }

  public void actionPerformed(ActionEvent e) {
    try {
      graphboard.getModel().apply(
          new ConvertHiddenToFilterAction()
      );
    } catch (Exception ex) {
      // Catching Exception routes runtime failures from the conversion to the error handler as
      // well.
      graphboard.getErrorHandler().handleThrowable(ex);
    }
  }
}
