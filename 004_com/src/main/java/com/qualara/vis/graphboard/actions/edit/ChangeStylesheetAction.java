/*
 * A Swing action opens a ChangeStyleDialog for the graphboard. It listens to the model and starts
 * disabled. On each model event it enables itself only when the model holds a visualization
 * specification and the graphboard reports editing as enabled; a model exception disables it.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.styleSheet.ChangeStyleDialog;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ChangeStylesheetAction extends AbstractAction implements NviznModelEventListener {
  private final Graphboard graphboard;

  public ChangeStylesheetAction(Graphboard graphboard) {
    super(ActionInternationalization.getLocalizedMessage("switchStylesheet"));
    this.graphboard = graphboard;
    graphboard.getModel().addListener(this);
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent e) {
    // The dialog is not kept; constructing it is all the action does.
    new ChangeStyleDialog(graphboard);
  }

  public void modelChanged(NviznModelEvent event) {
    try {
      if (graphboard.getModel().getVisualizationSpecification() != null) {
        // isEditEnabled is read only here, so the action's state follows it only when some model
        // event arrives.
        setEnabled(graphboard.isEditEnabled());
      } else {
        setEnabled(false);
      }
    } catch (NviznModelException e) {
      setEnabled(false);
    }
  }
}
