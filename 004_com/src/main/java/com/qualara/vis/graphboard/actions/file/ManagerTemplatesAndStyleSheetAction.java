/*
 * Opens the dialog that manages locally stored templates and style sheets for a graphboard, with a
 * supplied label or a localized default.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vizResourceManager.LocalVizResourceBuilder;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Open a dialog to manage the templates and style sheet stored on the local machine.
 *
 */
public class ManagerTemplatesAndStyleSheetAction extends AbstractAction {
	
	private Graphboard graphboard; 
	
	public ManagerTemplatesAndStyleSheetAction(Graphboard graphboard, String label){
		super(label);
		this.graphboard = graphboard;
	}
	public ManagerTemplatesAndStyleSheetAction(Graphboard graphboard){
		this(graphboard, ActionInternationalization.getLocalizedMessage("manageTemplateAndStylesheet"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try{
			// When the event came from an AWT component, that component is passed to the builder
			// with the graphboard; a null event or a non-component source uses the graphboard-only
			// constructor.
			if(e != null && e.getSource() instanceof Component){
				new LocalVizResourceBuilder(graphboard, (Component)e.getSource());
			}else{
				new LocalVizResourceBuilder(graphboard);
			}
		} catch (VisualizationException ex) {	
			// Only VisualizationException is caught and reported through the graphboard's error
			// handler; other exceptions propagate to the caller.
			graphboard.getErrorHandler().handleThrowable(ex);
		}
	}

}
