/*
 * Supplies the Graphboard version of the error dialog: it builds the undo, continue and help
 * buttons, and ties undo to the Graphboard model, so showDialog shows the undo button only when
 * the caller allows undo and the model reports canUndo.
 */
package com.qualara.vis.graphboard.errors;

import com.qualara.pes.util.VizUtils;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

public class GraphboardExceptionDailog extends ExceptionDialog {

    private final Graphboard graphboard;

    private static final String HELP_ID = "graphboard_troubleshooting";

    GraphboardExceptionDailog(Graphboard owner) {
    	super(owner, ErrorInternationalization.getLocalizedMessage("renderError"));
    	this.graphboard = owner;
    	configureUndoButton();
    }

	/**
	 * Runs after super returns, because the superclass constructor calls makeButtonPanel before
	 * the graphboard field is assigned, so the undo action and its icon can only be attached here.
	 */
	private void configureUndoButton() {
		undoButton.setAction(new UndoAction(graphboard.getSwingActions().getGifIcon("undo")));		
	}

	@Override
	protected JPanel makeButtonPanel() {
		 JPanel bottomButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,10,10));
	     undoButton = new JButton();
	     bottomButtonPanel.add(undoButton);
	     
	     // Continue is the default button, so Enter closes the dialog with undo left false.
	     ContinueAction contAction = new ContinueAction();
	     VizUtils.registerEscapeStorke(this, contAction);
	     caBtn = new JButton(contAction);
	     getRootPane().setDefaultButton(caBtn);	     	    
	     
	     bottomButtonPanel.add(caBtn);
	     bottomButtonPanel.add(new JButton(new HelpAction()));
	     
	     return bottomButtonPanel;
	     
	}
	
	@Override
	protected boolean isModelUndoable() {
		return graphboard.getModel().canUndo();
	}

	/**
	 * Opens the troubleshooting help topic and leaves the dialog open.
	 */
	private class HelpAction extends AbstractAction {

		HelpAction() {
			super(GraphboardInternationalization.getLocalizedMessage("help"));
		}

		public void actionPerformed(ActionEvent e) {
			graphboard.getHelpHander().handleHelp(HELP_ID);			
		}
		
	}	
	
}
