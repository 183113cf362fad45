package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.permission.PermissionModelListener;
import com.qualara.vis.graphboard.repository.RepositoryRetrieveAction;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Action used to retrieve and open a viz from the repository.
 *
 */
public class RetrieveVisualizationAction extends AbstractAction implements PermissionModelListener {
	private final Graphboard graphboard;

	/**
	 * Constructor.
	 * <p>
	 * This action implements the {@link com.qualara.vis.graphboard.permission.PermissionModelListener} interface so it can be enabled or disabled based on the permission model.
	 * </p>
	 *
	 * @param graphboard
	 * @param icon the Icon to display on the button
	 */
	public RetrieveVisualizationAction(Graphboard graphboard, Icon icon) {
		super(ActionInternationalization.getLocalizedMessage("retrieve"), icon);
		this.graphboard = graphboard;
		// Registers for permission changes so the enabled state follows the permission model.
		this.graphboard.getPermissionModel().addListener(this);
	}

	/**
	 * When action is triggered:
	 * <ul>
	 * <li> Check if we already have an open file and if so prompt for a save.
	 * <li> Retrieve the Vis
	 * <li> If a visualization is selected and successfully retrieved reset the changed state of the current file.
	 * <li> Clear the current file.
	 * </ul>
	 */
	public void actionPerformed(ActionEvent ae) {
		// File handling: ask to save if current file is changed and saveable
		if (!graphboard.getSwingActions().getCurrentFile().saveConfirm()) {
			return;
		}

		// Returns true only when the user picked a visualization and it was retrieved.
		boolean isVisSelectedAndRetrieved = RepositoryRetrieveAction.retrieveForVisualization(graphboard);

		if (isVisSelectedAndRetrieved) {
			// Reset file changed state to unchanged, since we've just opened the file.
			graphboard.getSwingActions().getCurrentFile().resetChanges();
		}

		try {
			// The current file is cleared even when retrieval fails or is cancelled, so a later
			// Save goes through Save As instead of reusing the old file.
			graphboard.getSwingActions().getCurrentFile().setCurrentFile(null);
		} catch (IOException e) {
			graphboard.getErrorHandler().handleThrowable(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation enables the action depending on whether PES is enabled on the current product.
	 * </p>
	 *
	 * @see com.qualara.vis.graphboard.permission.PermissionModelListener#permissionModelChanged()
	 */
	public void permissionModelChanged() {
		// Enabled only while the permission model reports PES as enabled.
		this.setEnabled(graphboard.getPermissionModel().isPESEnabled());
	}
}
