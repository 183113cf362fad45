/*
 * Swing action that hands straight off to the graphboard's revert-to-user-default-stylesheet call.
 * It keeps no state, and this class never changes its default enabled setting.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RevertToDefaultStyleAction extends AbstractAction {

	private final Graphboard graphboard;
	
	public RevertToDefaultStyleAction(Graphboard graphboard){
		super(ActionInternationalization.UiBundle.getString("revertToDefaultStyle"));
		this.graphboard=graphboard;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		graphboard.revertToUserDefaultStylesheet();
	}
	

}
