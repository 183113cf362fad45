/*
 * Finds the variable an action works on, either from a VariableSpecification set as the target
 * spec or by looking up a stored ID in the visualization specification. When no target spec is
 * set, target-type modification is sent to that variable. Constructors that take no target type
 * use the whole-specification type.
 */
package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

public abstract class SpecificationActionOnVariable extends AbstractVariableSpecificationAction {

	private String variableID;

	protected SpecificationActionOnVariable() {

		this(ACTS_ON_WHOLE);
	}

	protected SpecificationActionOnVariable(String variableID) {

		this(ACTS_ON_WHOLE, variableID);
	}

	protected SpecificationActionOnVariable(ActionTargetType targetType) {

		super(targetType);
	}

	protected SpecificationActionOnVariable(ActionTargetType targetType,
			String variableID) {

		super(targetType);
		this.variableID = variableID;
	}

	public String getVariableID() {

		return variableID;
	}

	/**
	 * @return true: this action always acts on a variable.
	 */
	public boolean needsVariable() {

		return true;
	}

	protected VariableSpecification getVariable(
			VisualizationSpecification spec) {

		// A variable target spec takes priority, so the stored ID is ignored whenever one is set.
		if (getTargetSpec() instanceof VariableSpecification) {

			return (VariableSpecification) getTargetSpec();
		}

		if (variableID == null) {
			throw new IllegalStateException("No defined variable");//$NON-NLS-1$
		}

		Specification specification = spec.getSpecification(variableID);
		// An ID that resolves to nothing, or to a spec that is not a variable, gives null rather
		// than an error.
		if (specification instanceof VariableSpecification) {
			return (VariableSpecification) specification;
		}

		return null;
	}

	public void setVariableID(String variableID) {

		this.variableID = variableID;
	}

	/**
	 * Falls back to the variable when no target spec is set.
	 */
	protected Specification attemptModificationOnTargetSpecification(
			VisualizationSpecification spec) throws VisualizationException {

		if (getTargetSpec() == null) {

			// This skips the base check that the target belongs to spec, and the variable passed
			// on may be null.
			return modifyTarget(getVariable(spec), spec);
		}
		return super.attemptModificationOnTargetSpecification(spec);
	}
};
