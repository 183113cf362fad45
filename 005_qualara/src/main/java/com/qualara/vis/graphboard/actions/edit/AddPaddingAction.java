/*
 * A Swing action that applies an AddNicePaddingAction to the graphboard's model and reports any
 * NviznModelException through the graphboard's error handler. It does not listen to the model, so
 * it stays enabled, which is AbstractAction's default.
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
    super(ActionInternationalization.UiBundle.getString("addPadding"));

    this.graphboard = graphboard;
  }

  public void actionPerformed(ActionEvent e) {
    try {
      graphboard.getModel().apply(new AddNicePaddingAction());
    }
    catch (NviznModelException ex) {
      graphboard.getErrorHandler().handleThrowable(ex);
    }
  }
}
