package com.qualara.vis.action.facet;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.util.Copyright;

/**
 * Sets the current value(s) for all layers in the Graph.
 * @exclude
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class SetLayerValuesAction extends SpecificationAction {
	private final String[] variables;
	private final String[] categories;
	/**
	 * Creates a new instance of SetLayerValuesAction, which will set the
	 * values provided in categories, based upon those in variables.  The 
	 * correspondence between the two is implied, and has to match.
	 * @param variables ids of the variables which will be assigned values.
	 * @param categories values which correspond to ids in variables.
	 */
	public SetLayerValuesAction (String[] variables, String[] categories) {
		super(ACTS_ON_SINGLE_GRAPH);
		this.variables = variables;
		this.categories = categories;
		// Fields are assigned before the check, so the message can show this instance through
		// toString.
		if (variables == null || categories == null || variables.length != categories.length) {
			throw new IllegalArgumentException("variables and categories may not be null and must be the same length: " + this);
		}
	}
	@Override
	public Specification modifyGraph (GraphSpecification spec, VisualizationSpecification visSpec) throws VisualizationException {
		LayerSpecification[] layers = spec.findDescendantsOfType(LayerSpecification.class);
		for (int i = 0; i < variables.length; i++) {
			// An id with no matching layer gives null here and a NullPointerException, so every id
			// must name a layer in the graph.
			findMatchingLayer(variables[i], layers).setValue(categories[i]);
		}
		// The first layer stands for the changed part of the graph, and a graph with no layers
		// reports no change.
		return layers.length > 0 ? layers[0] : null;
	}
	private LayerSpecification findMatchingLayer (String variableId, LayerSpecification[] layers) {
		for (LayerSpecification layer : layers) {
			// The first layer whose variable id matches wins when several share it.
			if (layer.getVariable().getId().equals(variableId)) {
				return layer;
			}
		}
		return null;
	}
}
