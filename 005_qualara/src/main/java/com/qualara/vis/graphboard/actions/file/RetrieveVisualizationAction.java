/*
 * Retrieves a visualization from the repository into the graphboard. The action's enabled state
 * follows the permission model's isPESEnabled, through a listener registered in the constructor.
 * actionPerformed asks to save pending changes, runs the repository retrieval, and clears change
 * tracking only when retrieval reports success.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.permission.PermissionModelListener;
import com.qualara.vis.graphboard.repository.RepositoryRetrieveAction;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class RetrieveVisualizationAction extends AbstractAction implements PermissionModelListener {
	private final Graphboard graphboard;

	public RetrieveVisualizationAction(Graphboard graphboard, Icon icon) {
		super(ActionInternationalization.UiBundle.getString("retrieve"), icon);
		this.graphboard = graphboard;
		this.graphboard.getPermissionModel().addListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
        if(!graphboard.getSwingActions().getCurrentFile().saveConfirm())
            return;
		if (RepositoryRetrieveAction.retrieveForVisualization(graphboard)) {
			graphboard.getSwingActions().getCurrentFile().resetChanges();
		}
		try {
            // This runs whether or not retrieval succeeded, so the current file is cleared to null
            // even when retrieveForVisualization returns false.
            graphboard.getSwingActions().getCurrentFile().setCurrentFile(null);
        } catch (IOException ex) {
			graphboard.getErrorHandler().handleThrowable(ex); 
        }        
	}

    public void permissionModelChanged() {
        setEnabled(graphboard.getPermissionModel().isPESEnabled());
    }

}
