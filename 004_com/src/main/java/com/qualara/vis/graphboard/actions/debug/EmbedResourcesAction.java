/*
 * Swing action that applies the model-level EmbedResourcesAction to the graphboard's model and
 * sends any NviznModelException to the graphboard's error handler.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EmbedResourcesAction extends AbstractAction {
  private final Graphboard graphboard;

  public EmbedResourcesAction(Graphboard graphboard) {
    super(ActionInternationalization.getLocalizedMessage("embedResources"));

    this.graphboard = graphboard;
  }

  public void actionPerformed(ActionEvent e) {
    try {
      // The model action is named by its full package because its simple name is the same as this
      // class's name, and the bare name would refer to this class.
      graphboard.getModel().apply(new com.qualara.vis.action.resource.EmbedResourcesAction());
    } catch (NviznModelException e1) {
      graphboard.getErrorHandler().handleThrowable(e1);
    }
  }
}
