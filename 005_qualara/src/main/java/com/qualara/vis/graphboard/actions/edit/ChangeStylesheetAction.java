/*
 * A Swing action that opens a ChangeStyleDialog for the graphboard. It keeps itself enabled only
 * while the model has a visualization specification and the graphboard reports editing as enabled.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.styleSheet.ChangeStyleDialog;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ChangeStylesheetAction extends AbstractAction implements
    NviznModelEventListener {
  private final Graphboard graphboard;

  public ChangeStylesheetAction(Graphboard graphboard) {
    super(ActionInternationalization.UiBundle.getString("switchStylesheet"));
    this.graphboard = graphboard;
    graphboard.getModel().addListener(this);
    // The action starts disabled. Only a later model event can enable it, because the state is not
    // computed here.
    setEnabled(false);

  }

  public void actionPerformed(ActionEvent e) {
    new ChangeStyleDialog(graphboard);
  }

  public void modelChanged(NviznModelEvent evt) {
    try {
      VisualizationSpecification vizSpec = graphboard.getModel().getVisualizationSpecification();
      if (vizSpec != null) {
        // With a visualization present, follow the graphboard's edit setting
        setEnabled(graphboard.isEditEnabled());
      }
      else {
        setEnabled(false);
      }
    }
    catch (NviznModelException ex) {
      // A failed lookup of the specification is treated like having no specification: the action
      // is disabled and the exception is not reported.
      setEnabled(false);
    }
  }
}
