package com.qualara.vis.action;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;

/**
 * Facets every GraphSpecification by a variable and adjusts the facet layout child
 * of each GraphSpecification to match the faceting child.
 */
public class PanelAction extends SpecificationAction {
	
	/**
	 * Id of the variable to facet by; it goes into a ReferenceSpecification named "variable" on
	 * each graph.
	 */
	private String variable;
	
	/**
	 * constructor.  Takes the id of a variable
	 * @param variable
	 */
	public PanelAction(String variable) {
		super();
		this.variable = variable;
	}
	/**
	 * 
	 * @see com.qualara.vis.action.SpecificationAction#modify(com.qualara.vis.specification.VisualizationSpecification)
	 * In here we specifically modify the Faceting Child to be facet by this variable.
	 * 
	 */
	public SpecificationActionResult modify(VisualizationSpecification vis) {		
		GraphSpecification[] graphs = vis.getGraphSpecifications();
		FacetingSpecification ret = null;
		for(int i=0; i<graphs.length; i++){
			GraphSpecification g = graphs[i];
			// first get an instance of the FacetingSpecification if its null
			FacetingSpecification faceting = g.getFacetingChild();
			if(faceting == null){
				faceting = new FacetingSpecification();
				// With no faceting yet, the faceting expression is just a reference to this
				// variable.
				SpecificationConverter.add(faceting, new ReferenceSpecification("variable", variable));
				g.setFacetingChild(faceting);
			}
			else{
				// update it- need a cross !
				CrossSpecification c = new CrossSpecification();
				// Only the first child is kept as the existing expression; it becomes the left
				// operand of the cross, so the new variable is nested after it.
				AbstractSpecification s = ((AbstractSpecification)faceting.getChildren()[0]);

				// The old expression must be detached before it is added under the cross, so the
				// node has one parent.
				faceting.remove(s);
				ReferenceSpecification rs = new ReferenceSpecification("variable", variable);
				SpecificationConverter.add(c, s);
				SpecificationConverter.add(c, rs);
				faceting.setExpressionChild(c);
			}
			if(null == g.getFacetLayoutChild()){ // it must not have existed. make a new one.
				g.setFacetLayoutChild(new FacetLayoutSpecification());
			}
			
			// now we need to look at the facetingspecification in there to determine if there is a maquro-micro-micro-micro nesting going 
			// on there. If so, we need to add appropriate facetlevel specifications into the FacetLayoutSpecification that may not already be there.
			ReferenceSpecification[] vars = faceting.findDescendantsOfType(ReferenceSpecification.class);
			FacetLayoutSpecification facetLayout = g.getFacetLayoutChild();
			emnhanceLayout(vars.length, facetLayout);
			
			// Only the first graph's faceting is returned, even though every graph is modified.
			if(i == 0)
				ret = faceting;
		}
		return new SpecificationActionResult(ret);
	}
	
	/**
	 * Makes sure that there are facet levels for every facet in the facet layout.  Creates new ones 
	 * if necessary.
	 * @param depth The depth of the facet (1=no nested facets). 
	 * @param facetLayout
	 */
	private void emnhanceLayout(int depth, FacetLayoutSpecification facetLayout) {
		// levels[k] records whether level k+1 already exists; levels are 1-based.
		boolean[] levels = new boolean[depth];
		FacetLevelSpecification[] levelSpecs = facetLayout.getFacetLevels();
		for(int i=0; i<levelSpecs.length; i++){
			FacetLevelSpecification spec = levelSpecs[i];
			// Levels with no number cannot be matched to a depth and are left as they are.
			if(spec.getLevel() == null)
				continue;
			// Levels deeper than the current depth are kept but not counted. A level of 0 or below
			// would index before the array.
			if(spec.getLevel().intValue() <= depth)
				levels[spec.getLevel().intValue()-1] = true;
		}
		// now add ones that should be there that arent
		for(int i=0; i<levels.length; i++){
			if(levels[i] == false){
				// add one
				FacetLevelSpecification spec = new FacetLevelSpecification(new Integer(i+1));
				// New levels get an AxisSpecification built with true, unlike the false axes
				// SetAxisLabelAction adds.
				spec.addAxis(new AxisSpecification(true));
				facetLayout.addFacetLevel(spec);
				
			}
		}
		
		
	}

}
