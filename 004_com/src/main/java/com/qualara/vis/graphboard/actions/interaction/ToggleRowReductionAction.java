/*
 * Toggles row reduction by negating the model's row reduction count. A positive count means
 * active, and negating keeps the magnitude for when it is switched back on; for example 500
 * becomes -500 (off), then 500 again.
 */
package com.qualara.vis.graphboard.actions.interaction;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.event.ActionEvent;

public class ToggleRowReductionAction extends StatefulAction implements
		NviznModelEventListener {

	private Graphboard graphboard;
	
	public ToggleRowReductionAction(Graphboard graphboard) {
		super("Row Reduction",null);
		this.graphboard = graphboard;		
	}
	
	public void modelChanged(NviznModelEvent mve) {
		// Every event, whatever its type, re-enables the action and re-reads its state from the
		// model.
		setEnabled(true);
		setActive(graphboard.getModel().getRowReductionCount() > 0);
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			int rowReductionCount = graphboard.getModel().getRowReductionCount();
			graphboard.getModel().setRowReductionCount(-1 * rowReductionCount);
		}
		catch(NviznModelException nve) {
			// A model error leaves the count unchanged and is passed to the graphboard's error
			// handler.
			graphboard.getErrorHandler().handleThrowable(nve);
		}
		
	}

}
