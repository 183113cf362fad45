package com.qualara.vis.action.dimension;

import com.qualara.vis.action.SpecificationActionOnVariable;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;

/**
 * Adds the variable as a panel facet, keeping any paneling that already exists.
 */
public class PanelByVariableAction extends SpecificationActionOnVariable {

	public PanelByVariableAction() {
		super(ACTS_ON_MULTIPLE_GRAPHS);
	}

	public PanelByVariableAction(String variableID) {
		super(ACTS_ON_MULTIPLE_GRAPHS);
		setVariableID(variableID);
	}

	/**
	 * Panels the graph by the variable, crossing it with any existing
	 * faceting expression.
	 */
	@Override
	public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification spec)
			throws VisualizationException {
		FacetingSpecification facetingSpecification = graph.getFacetingChild();
		if (facetingSpecification == null) {
			// If there is no existing facet specification, create it here
			facetingSpecification = new FacetingSpecification();
			ReferenceSpecification ref = new ReferenceSpecification("variable", getVariableID());
			SpecificationConverter.add(facetingSpecification, ref);
			graph.setFacetingChild(facetingSpecification);
		} else {
			// Update existing faceting spec:
			// create a CrossSpecification and add both the new variable
			//  and the existing specification as children
			CrossSpecification crossSpecification = new CrossSpecification();
			// Assumes an existing faceting specification has its expression as its first child.
			AbstractSpecification existing = (AbstractSpecification)facetingSpecification.getChildren()[0];
			facetingSpecification.remove(existing);
			ReferenceSpecification ref = new ReferenceSpecification("variable", getVariableID());
			// The new variable goes first and the old expression second, so the added variable is
			// the outer term of the cross.
			SpecificationConverter.add(crossSpecification, ref);
			SpecificationConverter.add(crossSpecification, existing);
			// Add the updated faceting expression
			facetingSpecification.setExpressionChild(crossSpecification);
		}

		// Faceting is in place before the layout is ensured, so the layout sees the final facet
		// expression.
		AddPanelLabelAction.ensureFacetLayout(graph);

		// Returns the faceting specification, not the graph, whether it was newly made or updated.
		return facetingSpecification;
	}
}
