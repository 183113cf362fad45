/*
 * Icon-only Swing action that opens a DiagonalLineDialog for the graphboard, owned by whichever
 * window contains the graphboard. It registers as a model listener but ignores model events.
 */
package com.qualara.vis.graphboard.actions.debug;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.debug.DiagonalLineDialog;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class DiagonalGuideAction extends AbstractAction implements
		NviznModelEventListener {
	private final Graphboard graphboard;

	public DiagonalGuideAction(Graphboard graphboard, Icon icon) {
		// A null name leaves the action without text, so buttons built from it show only the icon.
		super(null, icon /*= SMALL_ICON*/);
		this.graphboard = graphboard;
		graphboard.getModel().addListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The ancestor's type picks the dialog constructor. A Frame or Dialog ancestor is passed
		// as the owner; any other case, including no window at all, passes a null Frame.
		Window ancestor = SwingUtilities.getWindowAncestor(graphboard);
		if (ancestor instanceof Frame) {
			new DiagonalLineDialog((Frame) ancestor, graphboard);
		} else if (ancestor instanceof Dialog) {
			new DiagonalLineDialog((Dialog) ancestor, graphboard);
		} else {
			new DiagonalLineDialog((Frame) null, graphboard);
		}
	}

	@Override
	public void modelChanged(NviznModelEvent event) {
	}
}
