/*
 * Swing action that asks the graphboard's model to apply a visualization-size change with no
 * explicit size, and reports model errors through the graphboard's error handler.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.action.general.SetVisualizationSizeAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MaximizeSizeAction extends AbstractAction {

	private Graphboard graphboard;
	
	public MaximizeSizeAction(Graphboard graphboard){
		super(ActionInternationalization.UiBundle.getString("maximizeGraph"));
		this.graphboard=graphboard;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
            // No width or height is given: null is passed for both size arguments.
            graphboard.getModel().apply(new SetVisualizationSizeAction(null, null));
        }
        catch (NviznModelException e1) {
            // The model exception is handled here, so it does not leave actionPerformed.
            graphboard.getErrorHandler().handleThrowable(e1);
        }
	}

	

}
