/*
 * Toggle action for one of the two graphboard modes: performing it sets the edit flag to this
 * instance's mode, and every model event marks it active exactly when the current flag equals that
 * mode.
 */
package com.qualara.vis.graphboard.actions.interaction;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import javax.swing.Icon;

public class ChangeModeAction extends GraphboardToggleInteractionAction
{
	private Graphboard graphboard;
	private final boolean isEditMode;

	public ChangeModeAction(Graphboard graphboard, boolean isEditMode, Icon icon)
	{
		super(graphboard, icon);
		this.graphboard = graphboard;
		this.isEditMode = isEditMode;
		setEnabled(true);
	}

	public void doAction() throws NviznModelException
	{
		graphboard.setEditEnabled(isEditMode);
	}

	public void modelChanged(NviznModelEvent event)
	{
		setActive(graphboard.isEditEnabled() == isEditMode);
	}

}
