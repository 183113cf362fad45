/*
 * Strips data reduction from a visualization specification. For each data specification under the
 * top-level one, it removes the first data reduction found. When it does, it also removes that
 * data's weight variable if the variable's source name is the sample-weights marker. The same
 * top-level object is returned, and a null input gives null.
 */
package com.qualara.vis.action.filter;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataReductionSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\n" + "Licensed Materials - Property of Example Corp\r\n" + "\r\n"
		+ "Example Products: Visualization Platform\r\n" + "\r\n" + "(C) Copyright Example Corp. 2003, 2011\r\n"
		+ "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + "\r\n")
public class RemoveDataReductionAction extends SpecificationAction {
	
	public RemoveDataReductionAction() {
		super(ACTS_ON_WHOLE);
	}
	
	public Specification modifyWhole(VisualizationSpecification topLevel)
	        throws VisualizationException {
		
    	if(topLevel == null) return null;
	    DataSpecification[] dataSpecs = topLevel.findDescendantsOfType(DataSpecification.class);
	    
	    for(int i = 0;i<dataSpecs.length;i++) {
	    	Specification[] drSpecs = dataSpecs[i].findDescendantsOfType(DataReductionSpecification.class);
	    	// Data specifications without a reduction are skipped, so their weight variables stay
	    	// even if they are sample weights.
	    	if(drSpecs.length > 0) {
	    		// Only the first match is removed; any further reductions under the same data
	    		// specification remain.
	    		dataSpecs[i].remove(drSpecs[0]);
	    	
	    		// the sample weights only belong to the data reduction
	    		SourceVariableSpecification weightVar = ActionHelper.getWeightVariable(dataSpecs[i]);
	    		if(weightVar != null) {
	    			String srcName = weightVar.getSourceName();

	    			// A weight variable from any other source is kept.
	    			if(srcName.equals("__SAMPLE_WEIGHTS")) {
	    				// The removal is requested on the top-level specification, not on the data
	    				// specification.
	    				topLevel.remove(weightVar);
	    			}
	    		}
	    	}
	    	
	    }
	    
	    return topLevel;
	}

	
}
