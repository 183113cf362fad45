/*
 * Combo box of cluster actions; space with no modifiers is bound to the Swing "togglePopup"
 * action, which opens or closes the list.
 */
package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.modelviewer.component.ActionComboBox;
import com.qualara.vis.modelviewer.view.cluster.actions.ClusterBaseAction;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/** 
 * A Combo box that displays on Cluster Tool bar
 * 
 */
class ClusterComboBox extends ActionComboBox {  
	ClusterComboBox(ClusterBaseAction[] actions) {
		super(actions);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0),
		"togglePopup"); 
	}
}
