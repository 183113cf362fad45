/*
 * Stores the current visualization in the repository through RepositoryStoreAction and, when that
 * reports success, resets the current file's changes. Enabled only when the model has a
 * visualization specification and the permission model allows PES access.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.permission.PermissionModelListener;
import com.qualara.vis.graphboard.repository.RepositoryStoreAction;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class StoreVisualizationAction extends AbstractAction implements NviznModelEventListener, PermissionModelListener {

  private final Graphboard graphboard;

  private boolean enablePESAccess = false;

  public StoreVisualizationAction(Graphboard graphboard, Icon icon) {
    super(ActionInternationalization.UiBundle.getString("store"), icon);

    this.graphboard = graphboard;
    graphboard.getModel().addListener(this);
    graphboard.getPermissionModel().addListener(this);
    // Starts disabled, and only a model event recomputes the enabled state.
    this.setEnabled(false);
  }

  public void actionPerformed(ActionEvent ae) {
    if (RepositoryStoreAction.storeForVisualization(this.graphboard)) this.graphboard.getSwingActions().getCurrentFile().resetChanges();
  }

  public void modelChanged(NviznModelEvent e) {
    try {
      setEnabled(graphboard.getModel().getVisualizationSpecification() != null && enablePESAccess);
    } catch (NviznModelException be) {
      setEnabled(false);
    }
  }

  public void permissionModelChanged() {
    // Only the flag is updated here, so the enabled state changes on the next model event, not
    // immediately.
    enablePESAccess = graphboard.getPermissionModel().isPESEnabled();
  }
}
