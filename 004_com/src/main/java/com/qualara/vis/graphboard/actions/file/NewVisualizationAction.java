/*
 * Base for menu actions that start a new visualization. It asks to save the current file first,
 * then runs the subclass's perform. When perform changes the model's specification, it clears the
 * current file.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

/**
 * Creates a new visualization and confirms prior save
 *
 */
public abstract class NewVisualizationAction extends AbstractAction implements NviznModelEventListener {
    protected final Graphboard graphboard;
    
    /**
     * True only while perform runs, so modelChanged can tell specification changes caused by
     * starting a new visualization from other model events.
     */
    private boolean beingNewing=false;
    /**
     * Creates the action and registers it as a listener on the graphboard model
     * @param graphboard
     */
    public NewVisualizationAction(Graphboard graphboard, String name) {
    	super(name);
    	this.graphboard = graphboard;
        graphboard.getModel().addListener(this);
    }    
    
     public void actionPerformed(ActionEvent e) {
         // A refused or cancelled save confirmation stops the action before anything changes.
         if(!graphboard.getSwingActions().getCurrentFile().saveConfirm()){
             return;
         }
         
     	beingNewing=true;
        perform();
        beingNewing=false;
     }
     
     public abstract void perform();
     
     public void modelChanged( NviznModelEvent nmEvent ) {
     	if(this.beingNewing){
    		if(nmEvent.getType() == NviznModelEvent.SPECIFICATION_CHANGED){
	    				try {
							graphboard.getSwingActions().setCurrentFile(null);
						} catch (IOException e) {
							graphboard.getErrorHandler().handleThrowable(e);
						}
    		}
    	}
    	// Runs for every model event, whether or not a new visualization is being made; it is
    	// empty here so subclasses can override it to update menu state.
    	setMenuState();
     }
     
     public void setMenuState(){}
}
