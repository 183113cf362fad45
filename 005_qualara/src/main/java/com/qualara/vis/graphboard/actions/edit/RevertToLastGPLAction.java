/*
 * Swing action that remembers the most recent non-null GPL text seen in the model. After the
 * model's GPL has been cleared, it lets the user restore that text as the model's base.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RevertToLastGPLAction extends AbstractAction implements NviznModelEventListener{

	private String lastGPL=null;
	private final Graphboard graphboard;
	
	public RevertToLastGPLAction(Graphboard graphboard){
		super(ActionInternationalization.UiBundle.getString("revertGPL"));
		this.graphboard=graphboard;
		this.graphboard.getModel().addListener(this);
		// The GPL is captured at construction, so text that was present before any event can still
		// be restored later.
		this.lastGPL=graphboard.getModel().getGpl();
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		try {
			// setBase is called with Boolean.FALSE. If no GPL was ever remembered, the action does
			// nothing.
			if(lastGPL!=null)
				graphboard.getModel().setBase(lastGPL, Boolean.FALSE);
		} catch (Exception e) {
			graphboard.getErrorHandler().handleThrowable(e);
		}
	}

	@Override
	public void modelChanged(NviznModelEvent event) {
		String nowgpl=graphboard.getModel().getGpl();
		// The enabled state is computed before lastGPL is updated. The action is enabled only
		// while the model has no GPL and one was remembered: if GPL "A" is followed by a null GPL,
		// the action enables and would restore "A".
		setEnabled(nowgpl==null && this.lastGPL!=null);
		
		// A null GPL never overwrites the remembered text, so the last real GPL survives a clear.
		if(nowgpl!=null){
			this.lastGPL=nowgpl;
		}
		
	}

}
