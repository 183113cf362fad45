/*
 * Looks up a variable by its ID in the visualization and binds it to one target chosen by the
 * constructor: a reference, one dimension of an element, or an aesthetic. Each constructor sets
 * the two other targets to null, so modify changes only the target that was supplied.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

/**
 * Sets a dimension or level to a visualization based on a variable.
 */
public class SetVariableAction extends SpecificationActionOnVariable {
	private final ReferenceSpecification reference;
	private final ElementSpecification element;
	/**
	 * Selects the element axis: 0 sets X, 1 sets Y and 2 sets Z; any other value, including the -1
	 * stored by the reference and aesthetic constructors, changes nothing.
	 */
	private final int dimensionIndex;
	private final AestheticSpecification aesthetic;
	
	public SetVariableAction(ReferenceSpecification reference, String variableID) {
		super(variableID);
		this.reference = reference;
		element = null;
		aesthetic = null;
		dimensionIndex = -1;
	}
	
	public SetVariableAction(ElementSpecification element, int dimensionIndex, String variableID) {
		super(variableID);
		this.element = element;
		reference = null;
		aesthetic = null;
		this.dimensionIndex = dimensionIndex;
	}
	
	public SetVariableAction(AestheticSpecification aesthetic, String variableID) {
		super(variableID);
		this.aesthetic = aesthetic;
		reference = null;
		element = null;
		dimensionIndex = -1;
	}

	/**
 * Sets a dimension or aesthetic 
	 */
	public SpecificationActionResult modify(VisualizationSpecification visualizationSpec, GraphSpecification graphSpec, ElementSpecification elementSpec) {
		// Both checks throw IllegalStateException instead of returning null, so the variable ID
		// must be set and must resolve in the given visualization when modify runs.
		if(this.getVariableID() == null) {
			throw new IllegalStateException("Undefined variable ID");
		}
		VariableSpecification var = ActionHelper.getVariableByID(visualizationSpec, this.getVariableID());
		if(var == null) {
			throw new IllegalStateException("Cannot find variable " + this.getVariableID());
		}
		if(reference != null) {
			reference.setReference(var);
		}
		if(aesthetic != null) {
			aesthetic.setVariable(var);
		}
		if(element != null) {
			setElementDimensionVariable(dimensionIndex, var);
		}
		return new SpecificationActionResult(reference);
	}

	/**
	 * The dimensionIndex parameter shadows the field of the same name, and the modify method
	 * passes that field in.
	 */
	private void setElementDimensionVariable(int dimensionIndex, VariableSpecification var) {
		if(dimensionIndex == 0) {
			element.setX(var);
		}
		if(dimensionIndex == 1) {
			element.setY(var);
		}
		if(dimensionIndex == 2) {
			element.setZ(var);
		}
	}
}
