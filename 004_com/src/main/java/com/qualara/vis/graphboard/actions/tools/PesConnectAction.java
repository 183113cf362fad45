/*
 * Menu action that opens a repository connection for its graphboard through
 * RepositoryConnectAction.connect, and registers itself with the graphboard's permission model so
 * its enabled state follows isPESEnabled on each permission change.
 */
package com.qualara.vis.graphboard.actions.tools;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.permission.PermissionModelListener;
import com.qualara.vis.graphboard.repository.RepositoryConnectAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class PesConnectAction extends AbstractAction implements PermissionModelListener {
    private Graphboard graphboard;

    public PesConnectAction(Graphboard graphboard, Icon icon) {
        super(ActionInternationalization.getLocalizedMessage("pesConnect"),
            icon);
        this.graphboard=graphboard;
        // Until the first permission change is reported, the action keeps AbstractAction's default
        // enabled state.
        this.graphboard.getPermissionModel().addListener(this);
    }

    public void actionPerformed(ActionEvent e) {
    	RepositoryConnectAction.connect(graphboard);
    }

	public void permissionModelChanged() {
		setEnabled(graphboard.getPermissionModel().isPESEnabled());
	}
}
