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

/**
 * Action to store the current visualization in the repository (PES).
 *
 */
public class StoreVisualizationAction extends AbstractAction implements NviznModelEventListener, PermissionModelListener {
    private final Graphboard graphboard;
    private boolean enablePESAccess = false;

    /**
     * Constructor for the action.
     *
     * @param graphboard the graphboard
     * @param icon - icon to represent the action
     */
    public StoreVisualizationAction(final Graphboard graphboard, Icon icon) {
        super(ActionInternationalization.getLocalizedMessage("store"), icon);  //$NON-NLS-1$
        this.graphboard = graphboard;
        graphboard.getModel().addListener(this);
        graphboard.getPermissionModel().addListener(this);
        // Starts disabled until a model event arrives with a specification and PES access granted.
        setEnabled(false);
    }

    /**
     * Stores the visualization spec to the PES.
     */
    public void actionPerformed(ActionEvent evt) {
        // Changes are cleared only when the repository store reports success.
        if (RepositoryStoreAction.storeForVisualization(graphboard)) {
            graphboard.getSwingActions().getCurrentFile().resetChanges();
        }
    }

    /**
     * Enables this action only if a visualization specification exists as a part of the model
     * and PES access is enabled.
     */
    public void modelChanged(NviznModelEvent e) {
        try {
            // Enabling depends on the PES flag recorded at the last permission change.
            setEnabled(graphboard.getModel().getVisualizationSpecification() != null && enablePESAccess);
        } catch (NviznModelException ex) {
            setEnabled(false);
        }
    }

    /**
     * Called when a permission-model has changed state.
     * Records whether PES access is enabled.
     */
    public void permissionModelChanged() {
        // Only records the flag; the enabled state is not refreshed until the next model event.
        enablePESAccess = graphboard.getPermissionModel().isPESEnabled();
    }
}
