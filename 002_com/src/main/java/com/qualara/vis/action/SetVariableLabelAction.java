package com.qualara.vis.action;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

/**
 * Set the label of a variable.
 */
public class SetVariableLabelAction extends SpecificationActionOnVariable {
	private String label;

	/**
	 * Create a new action to modify the label of a variable. A method that calls this
	 * constructor must call setVariableID before calling modify
	 *
	 * @param label
	 * The label to be applied to the specified variable.
	 */
	public SetVariableLabelAction(String label) {
		this.label = label;
	}

	/**
	 * Create a new action to modify the label of a variable
	 *
	 * @param variableID
	 * The variable to apply to this action to
	 *
	 * @param label
	 * The label to be applied to the specified variable.
	 */
	public SetVariableLabelAction(String variableID, String label) {
		super(variableID);
		this.label = label;
	}

	public SpecificationActionResult modify(VisualizationSpecification visualizationSpec, GraphSpecification graphSpec, ElementSpecification elementSpec) {
		// An unknown or unset variable ID gives a null result rather than an exception.
		VariableSpecification var = ActionHelper.getVariableByID(visualizationSpec, this.getVariableID());
		if(var == null) {
			return null;
		}
		var.setLabel(label);
		return new SpecificationActionResult(var);
	}
}
