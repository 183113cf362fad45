/*
 * A Swing action that asks the graphboard to put its data on the clipboard using the TABLE export
 * type. It starts disabled, and on every model event it enables itself exactly when the model
 * returns a visualization specification. A NviznModelException during that check disables it
 * without reporting the error.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardDND;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 *
 * The CopyGraphDataAction copies the graph's data as a table to the clipboard.
 * 
 */
public class CopyGraphDataAction extends AbstractAction implements
    NviznModelEventListener {

  final private Graphboard graphboard;

  public CopyGraphDataAction(Graphboard graphboard, Icon icon) {
    super(ActionInternationalization.UiBundle.getString("copyGraphData"), icon);
    this.graphboard = graphboard;
    graphboard.getModel().addListener(this);
    // The action stays disabled until the first model event, because the constructor does not
    // check the current model.
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent e) {
    graphboard.toClipboard(GraphboardDND.ExportType.TABLE);
  }

  public void modelChanged(NviznModelEvent evt) {
    try {
      boolean enable = graphboard.getModel().getVisualizationSpecification() != null;
      setEnabled(enable);
    }
    catch (NviznModelException ex) {
      setEnabled(false);
    }

  }
}
