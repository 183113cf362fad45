/*
 * Sets a cluster variable reference, by name, on the first dimension of every coordinate system in
 * every graph of the visualization. The first such dimension encountered is returned in the
 * result, which wraps null when no coordinate system has a dimension.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.VisualizationTemplateHelper;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;

public class ClusterAction extends SpecificationAction 
{
	private final String variable;
	
	
	//=======================================================================
	
	
	
	public ClusterAction(String variable) {
		this.variable = variable;
	}
	
	
	//=======================================================================
	
	
	
	public SpecificationActionResult modify(VisualizationSpecification visSpec) {
		
	  DimensionSpecification dimSpec = null;
		GraphSpecification[] graphSpecs = visSpec.getGraphSpecifications();
		
		// set the cluster variable on the first dimension of every coordinate system
		for (int index = 0; index < graphSpecs.length; index++ ) {
			
			CoordinatesSpecification[] coordSpecs 
		    = graphSpecs[index].getCoordinatesSpecifications();
			
			for (int jndex = 0; jndex < coordSpecs.length; jndex++ ) {
				
				DimensionSpecification[] dimSpecs = 
					coordSpecs[jndex].getDimensionSpecifications();
				
				// Coordinate systems without dimensions are skipped.
				if ( dimSpecs.length > 0 ) {
	        // Only the very first dimension found is kept for the result; later ones are still
	        // updated.
	        if ( dimSpec == null ) {
	          dimSpec = dimSpecs[0];
	        }
					VisualizationTemplateHelper.setVariableReference(
					    dimSpecs[0], "clusterVariable", variable );
				}
			}
		}
		
		return new SpecificationActionResult( dimSpec );
	}
}
