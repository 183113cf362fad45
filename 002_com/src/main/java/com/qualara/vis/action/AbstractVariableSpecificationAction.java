package com.qualara.vis.action;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

/**
 * Defines an action that may act on particular VariableSpecifications.
 */
public abstract class AbstractVariableSpecificationAction extends SpecificationAction
{

	/**
     * False means that either this action never needs a variable, or that it
     * may or may not need a variable, depending on circumstances
     * 
	 * @return true iff this action needs a variable.
	 */
    abstract public boolean needsVariable();

	/*
	 * This is required unless the target spec is a variable.
	 */
	private final boolean isVariableRequired;
	/**
	 * Used only when the target spec is not itself a variable.
	 */
	private String variableID;

	protected AbstractVariableSpecificationAction(ActionTargetType targetType)
	{
		this(targetType, true);
	}

	protected AbstractVariableSpecificationAction(ActionTargetType targetType, boolean isVariableRequired)
	{
		super(targetType);
		this.isVariableRequired = isVariableRequired;
	}

	/**
	 * @return the ID of the variable against which to act.
	 */
	public String getVariableID()
	{
		return variableID;
	}

	/**
	 * @param variableID
	 *            ID of the variable against which the action should act.
	 */
	public void setVariableID(String variableID)
	{
		this.variableID = variableID;
	}

	protected VariableSpecification getVariable(VisualizationSpecification vizSpec)
	{
		AbstractSpecification target = getTargetSpec();

		if (target instanceof VariableSpecification)
		{
			return (VariableSpecification) target;
		}

		// When the variable is optional and no id is set, lookup goes on with null, and the result
		// depends on getSpecification(null); any non-variable result becomes null.
		if (variableID == null && isVariableRequired)
		{
			throw new IllegalStateException("No defined variable");
		}


        Specification variable = vizSpec.getSpecification(variableID);
		if (variable instanceof VariableSpecification) {
			return (VariableSpecification) variable;
		}
		return null;
	}

}
