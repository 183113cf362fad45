package com.qualara.vis.graphboard.actions.tools;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.permission.PermissionModelListener;
import com.qualara.vis.graphboard.repository.RepositoryConnectAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Connect to the PES repository server
 * 
 * 
 */
public class PesConnectAction extends AbstractAction implements
        PermissionModelListener {

    /**
     * The parent Graphboard
     */
    private Graphboard graphboard;

    /**
     * Constructor
     * 
     * @param graphboard
     *            the graphboard instance
     * @param icon
     *            the icon for the action
     */
    public PesConnectAction(Graphboard graphboard, Icon icon) {
        super(ActionInternationalization.UiBundle.getString("pesConnect"), icon);
        this.graphboard = graphboard;

        // No initial enable call is made, so the state stays as AbstractAction's default until the
        // permission model fires.
        this.graphboard.getPermissionModel().addListener(this);
    }

    /**
     * Connects the graphboard to the repository.
     * 
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        RepositoryConnectAction.connect(graphboard);
    }

    /**
     * When the permission model is changed, it is called to for GUI update.
     * 
     * {@inheritDoc}
     */
    public void permissionModelChanged() {
        // Enablement follows only the PES flag of the permission model.
        this.setEnabled(this.graphboard.getPermissionModel().isPESEnabled());
    }

}
