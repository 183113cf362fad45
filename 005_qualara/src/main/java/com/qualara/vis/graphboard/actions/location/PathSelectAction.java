/*
 * Opens a PathSelectDialog for the graphboard's repository path, parented to the frame that holds
 * the component that fired the action. It listens to the graphboard's permission model and caches
 * whether remote access is enabled. That cached flag is passed to each new dialog together with
 * the action type and the help handler.
 */
package com.qualara.vis.graphboard.actions.location;

import com.qualara.pes.ui.dialog.PathSelectActionType;
import com.qualara.pes.ui.dialog.PathSelectDialog;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.permission.PermissionModelListener;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * 
 * This class setup an action for pop up a PathSelect Dialog.
 */
public class PathSelectAction extends AbstractAction implements PermissionModelListener {

	private Graphboard graphboard;
	private PathSelectActionType type;
	/**
	 * Starts false and is updated only when the permission model reports a change, so a dialog
	 * opened before any notification gets no remote access.
	 */
	private boolean enableRemoteAccess = false;

	public PathSelectAction(Graphboard graphboard, PathSelectActionType type) {
		super(GraphboardInternationalization.getLocalizedMessage("location", new Object[] { "..." }, graphboard
				.getLocale()));
		this.type = type;
		this.graphboard = graphboard;
		this.graphboard.getPermissionModel().addListener(this);
	}

	public void actionPerformed(final ActionEvent ae) {
		// find the parent frame
		Component active = this.graphboard;
		if (ae != null && ae.getSource() instanceof Component) {
			active = (Component) ae.getSource();
		}
		final Frame parent = JOptionPane.getFrameForComponent(active);

		new PathSelectDialog(parent, this.graphboard.getRepositoryPathInfo(), this.type, this.enableRemoteAccess,
				this.graphboard.getHelpHander());
	}

	/**
	 * Catch the permission model changes
	 */
	public void permissionModelChanged() {
		this.enableRemoteAccess = this.graphboard.getPermissionModel().isPESEnabled();
	}
}
