/*
 * A Swing action applies AddNicePaddingAction to the graphboard's model and passes any model
 * exception to the graphboard's error handler. It registers no model listener, so nothing here
 * changes its enabled state after construction.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.action.dimension.AddNicePaddingAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AddPaddingAction extends AbstractAction {

  Graphboard graphboard;

  public AddPaddingAction(Graphboard graphboard) {
    super(ActionInternationalization.getLocalizedMessage("addPadding"));
    this.graphboard = graphboard;
  }

  public void actionPerformed(ActionEvent e) {
    try {
      graphboard.getModel().apply(new AddNicePaddingAction());
    } catch (NviznModelException ex) {
      graphboard.getErrorHandler().handleThrowable(ex);
    }
  }
}
