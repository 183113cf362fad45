package com.qualara.vis.action;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;

/**
 * The PanelByVariableAction adds a FacetingSpecification and FacetLayoutSpecification to a
 * VisualizationSpecification. This action requires a variableID to be set.<br>
 *
 */
public class PanelByVariableAction extends SpecificationActionOnVariable {

	public PanelByVariableAction(){
        super();
    }
	
	public PanelByVariableAction(String variableId) {
		super(variableId);
	}

	/**
	 * Add the FacetingSpecification and FacetLayoutSpecification to the given graphSpec,
	 * or to the default target graph if none is given.
	 * 
	 * In this modify, the elementSpec is ignored.
	 * 
	 * @param vis 		a pointer to the specification for the whole visualization.
	 * @param graphSpec a pointer to the specification for the graph in this visualization.
	 * @param elementSpec a pointer to the specification for the element in this visualization.
	 * @return SpecificationActionResult  the faceting specification that was added or updated
	 * @throws IllegalStateException when the variableID member variable is not set.
	 */
	public SpecificationActionResult modify(VisualizationSpecification vis, GraphSpecification graphSpec,
			ElementSpecification elementSpec) {
		
		// Without a variable id there is nothing to facet by, so this fails before touching the
		// specification.
		if(getVariableID() == null) 
			throw new IllegalStateException("Undefined variable ID");
		
		// fall back to the default target graph
		if (graphSpec == null)
		{
			// A null graph means the action targets whichever graph ActionHelper picks as default.
			graphSpec = ActionHelper.getDefaultTargetGraph(vis);
		}
		
		FacetingSpecification faceting = graphSpec.getFacetingChild();
		
		if(faceting == null){
			faceting = new FacetingSpecification();
			// With no faceting yet, the expression is only a reference to this variable.
			SpecificationConverter.add(faceting, new ReferenceSpecification("variable", getVariableID()));
			graphSpec.setFacetingChild(faceting);
		}
		else{
			// update it- need a cross !
			CrossSpecification c = new CrossSpecification();
			// Only the first child of the faceting is treated as the current expression.
			AbstractSpecification s = ((AbstractSpecification)faceting.getChildren()[0]);
			
			// The old expression is removed first so it can be re-parented under the cross.
			faceting.remove(s);
			ReferenceSpecification rs = new ReferenceSpecification("variable", getVariableID());
			// The order here is the reverse of PanelAction: the new variable is the first operand
			// and the old expression the second, so it becomes the outer facet.
			SpecificationConverter.add(c, rs);
			SpecificationConverter.add(c, s);
			faceting.setExpressionChild(c);
		}
		if(null == graphSpec.getFacetLayoutChild()){ // it must not have existed. make a new one.
			graphSpec.setFacetLayoutChild(new FacetLayoutSpecification());
		}
		
		// now we need to look at the facetingspecification in there to determine if there is a maquro-micro-micro-micro nesting going 
		// on there. If so, we need to add appropriate facetlevel specifications into the FacetLayoutSpecification that may not already be there.
		ReferenceSpecification[] vars = faceting.findDescendantsOfType(ReferenceSpecification.class);
		FacetLayoutSpecification facetLayout = graphSpec.getFacetLayoutChild();
		// The layout is created above if missing, so this never receives null.
		enhanceLayout(vars.length, facetLayout);
		
		SpecificationActionResult result = new SpecificationActionResult(faceting);
		
		return result;
	}
	
	/**
	 * Makes sure that there are facet levels for every facet in the facet layout.  Creates new ones 
	 * if necessary.
	 * @param depth The depth of the facet (1=no nested facets). 
	 * @param facetLayout
	 */
	private void enhanceLayout(int depth, FacetLayoutSpecification facetLayout) {
		// Index k stands for facet level k+1.
		boolean[] levels = new boolean[depth];
		FacetLevelSpecification[] levelSpecs = facetLayout.getFacetLevels();
		for(int i=0; i<levelSpecs.length; i++){
			FacetLevelSpecification spec = levelSpecs[i];
			// Levels with no number are skipped and never counted as present.
			if(spec.getLevel() == null)
				continue;
			// Levels beyond depth stay in the layout but are ignored here.
			if(spec.getLevel().intValue() <= depth)
				levels[spec.getLevel().intValue()-1] = true;
		}
		// now add ones that should be there that arent
		for(int i=0; i<levels.length; i++){
			// Each missing level from 1 to depth is added with a default axis.
			if(levels[i] == false){
				// add one
				FacetLevelSpecification spec = new FacetLevelSpecification(new Integer(i+1));
				spec.addAxis(new AxisSpecification(true));
				facetLayout.addFacetLevel(spec);
				
			}
		}
		
		
	}
	
}
