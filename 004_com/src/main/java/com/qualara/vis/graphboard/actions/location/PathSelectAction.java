/*
 * Opens a path selection dialog of the given PathSelectActionType for the graphboard's repository
 * path. The dialog is parented to the frame containing the event source, or the graphboard's frame
 * when the source is not a Component. Remote access starts off and is updated only when the
 * permission model reports a change. The action registers with the permission model at
 * construction but does not read it then.
 */
package com.qualara.vis.graphboard.actions.location;

import com.qualara.pes.ui.dialog.PathSelectActionType;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.permission.PermissionModelListener;
import com.qualara.vis.graphboard.template.PathSelectDialog;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class PathSelectAction extends AbstractAction implements PermissionModelListener {
	private Graphboard graphboard;
	private PathSelectActionType type;
	
	private boolean enableRemoteAccess = false;
		
	public PathSelectAction(Graphboard graphboard, PathSelectActionType type) {
		super(GraphboardInternationalization.getLocalizedMessage("location", new Object[]{"..."}));
		this.type = type;
		this.graphboard = graphboard;
		this.graphboard.getPermissionModel().addListener(this);
	}

	public void actionPerformed(ActionEvent e) {		
		Component c = null;
		if (e != null && e.getSource() instanceof Component) {
			c = (Component) e.getSource();
		}
		else
			c = graphboard;
		
		Frame topLevelFrame = JOptionPane.getFrameForComponent(c);
		// The dialog is constructed and not kept; the action does nothing beyond this constructor
		// call.
		new PathSelectDialog(topLevelFrame, graphboard.getRepositoryPathInfo(), type, enableRemoteAccess,graphboard.getHelpHander());		
	}
	
	//-----PermissionModelListener-----//
	public void permissionModelChanged() {
		// Caches the PES setting so actionPerformed passes the latest permission without querying
		// the permission model.
		enableRemoteAccess = graphboard.getPermissionModel().isPESEnabled();
	}
}
