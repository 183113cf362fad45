/*
 * Labels axes with a default title text taken from the bundle. With a fixed dimension it applies
 * one AutoTitleAction for that dimension's index. With none, it collects one AutoTitleAction per
 * unlabeled dimension and applies them as a single action, limited to the graph under the model's
 * hit item when there is one. It listens to the model so that the all-dimension variant stays
 * enabled only while some dimension lacks an axis or a first-axis label.
 */
package com.qualara.vis.graphboard.actions.axis;

import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.guide.AutoTitleAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * AddAxisLabelAction
 * 
 * Adds default labels to axes; with no dimension given, to every unlabeled axis.
 */  
public class AddAxisLabelAction extends AbstractAction implements NviznModelEventListener {

	final private DimensionType dim;	
	final private Graphboard graphboard;
	/**
	 * Text passed to every AutoTitleAction, read once from the TITLE_STRING key when the action is
	 * built.
	 */
	final private String defaultLabel;

	public AddAxisLabelAction(Graphboard graphboard, DimensionType dim) {
	  super(ActionInternationalization.UiBundle.getString(ActionInternationalization.ADD_AXIS_LABEL));
	  this.dim = dim;
      this.graphboard = graphboard;
	  graphboard.getModel().addListener(this);
	  defaultLabel = ActionInternationalization.UiBundle.getString(ActionInternationalization.TITLE_STRING);
	}

	public void actionPerformed(ActionEvent e) {
        
		SpecificationAction action = null;		
		try {
		    graphboard.getModel().getVisualizationSpecification();
		    if (dim == null) {
	          action = getActionforEmptyDimensions();
		    }
			else {
			  // The fixed-dimension path passes the dimension's own index.
			  action = new AutoTitleAction(false,dim.getIndex(), defaultLabel, false);
			}
			graphboard.getModel().apply(action);
		} catch (Exception nme) {			
			// Any exception, including runtime ones raised while building the actions, is printed
			// and then passed to the error handler, so nothing escapes the Swing event.
			nme.printStackTrace();
			graphboard.getErrorHandler().handleThrowable(nme);
		}
        
	}

    /**
     * Collects AutoTitleActions for the unlabeled axes and returns the single one,
     * a CompositeAction if more than one is needed, or null if none.
     * @return SpecificationAction
     */
	private SpecificationAction getActionforEmptyDimensions(){
	   List actionsList = new ArrayList();
	   SpecificationAction action = null;
	   
	   HitInfo info = graphboard.getModel().getHitItem();	   

	   // Limit to the graph under the hit item if there is one, else all graphs.
	   if(info != null && info.getContainingGraph() != null) {
	       addActionsForGraph(info.getContainingGraph(),actionsList);
	   }	   
	   else {
	  	   try {
			   GraphSpecification[] graphSpecs = (GraphSpecification []) 
			           graphboard.getModel().getVisualizationSpecification().findDescendantsOfType(GraphSpecification.class);
			   for ( GraphSpecification graphSpec : graphSpecs ) {				  
				   addActionsForGraph(graphSpec,	actionsList);
			   }
	   	   } catch (NviznModelException nme) {		
	   		  // After an error here the list stays empty, and the method returns null.
	   		  graphboard.getErrorHandler().handleThrowable(nme);
		   }
	    }
	   
	    final int count = actionsList.size();
	   
	    // Example: two graphs, each with unlabeled X and Y, give four actions wrapped in a
	    // CompositeAction. Exactly one action is returned as itself, and zero leaves null.
	    if(count == 1) {
		  action = (SpecificationAction)actionsList.get(0);
        }	   
	    
        if(count > 1) {		    
	  	   SpecificationAction actions[] = 
	  		  (SpecificationAction[])actionsList.toArray( new SpecificationAction[count]);
           action = new  CompositeAction(actions);
		}
	   
		return(action);
	}
	
	private void addActionsForGraph(final GraphSpecification graphSpec,final List actionsList ) {
		final DimensionType[] dims = new DimensionType[]{DimensionType.X,DimensionType.Y,DimensionType.Z};
        // Only the first coordinates specification is examined, matching isAxisLabelMissing.
        final DimensionSpecification[]  dimSpecs = graphSpec.getCoordinatesSpecifications()[0].getDimensionSpecifications();		
		
		for ( int i = 0; i < dimSpecs.length; i++ )	{
			if(!isAxisLabeled(dimSpecs[i])) {
				if(dimSpecs[i].getAxisSpecifications().length == 0){
				   // A dimension with no axis gets a new AxisSpecification added directly to the
				   // specification here, outside model.apply, before its title action is queued.
				   addAxisSpec(dimSpecs[i]);
                }
				// The loop position i is passed as the dimension index. For example, with two
				// dimensions where only the second is unlabeled, a single AutoTitleAction with
				// index 1 is queued.
				actionsList.add(new AutoTitleAction(false,i,defaultLabel, false));
			}
	    }
	}
	
	private void addAxisSpec(final DimensionSpecification spec) {
		spec.addAxis(new AxisSpecification(false));		
    }
    
	
	private boolean isAxisLabeled(final DimensionSpecification dimSpec) {
	   final AxisSpecification[] axisSpecs = dimSpec.getAxisSpecifications();		
	   if (axisSpecs.length < 1) {
		   return false;
	   }
	   // Only the first axis counts, so a label on a later axis is not seen.
	   return axisSpecs[0].getLabel() != null;
	}
    
	public void modelChanged(NviznModelEvent event) {
		if (event.getType() == NviznModelEvent.BRUSHED_CHANGED) {
			return;
		}		
		if (dim == null) {
			// This scan covers every graph, whereas actionPerformed may be limited to the hit
			// graph. The action can therefore be enabled by a dimension in a graph it will not
			// touch.
			setEnabled(isAxisLabelMissing());
		}
	}	


	// True if any dimension of any graph has no axis or an unlabeled first axis.
	private boolean isAxisLabelMissing() {
		VisualizationSpecification visspec;
		try {
			visspec = graphboard.getModel().getVisualizationSpecification();
		} catch (NviznModelException e1) {
			// Failing to read the specification, or having none, disables the action.
			return false;
		}
		
		if(null == visspec)
			return(false);
		
		GraphSpecification[] graphSpecs = (GraphSpecification[]) visspec.findDescendantsOfType(GraphSpecification.class);
	    for (int i = 0; i < graphSpecs.length; i++) {
   	        DimensionSpecification[] dimSpecs = graphSpecs[i].getCoordinatesSpecifications()[0].getDimensionSpecifications();
	    	for (int j = 0; j < dimSpecs.length; j++) {   	    		
				if (dimSpecs[j].getAxisSpecifications().length < 1) {
					return true;
			    }
				if(dimSpecs[j].getAxisSpecifications()[0].getLabel() == null) {
					return true;
				}
			}
		}
		return false;
	}


}
