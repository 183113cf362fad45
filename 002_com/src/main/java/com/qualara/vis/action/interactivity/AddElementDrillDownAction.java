package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.interaction.DrillDownSpecification;
import com.qualara.vis.specification.interaction.DrillDownType;
import com.qualara.vis.util.Copyright;

/**
 * This action adds a {@link DrillDownSpecification} to a GPL graphic
 * element. The requested categorical variables are used; if none of them is
 * found, all categorical variables available in the specification are used.
 * 
 * @see DrillDownSpecification
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class AddElementDrillDownAction extends SpecificationAction
{
	private String[] variables;
	private DrillDownType type;
	private String urlBase;
	private String function;
	
	/**
	 * Constructor
	 */
	public AddElementDrillDownAction()
	{
		this(null, null, null, null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param variables the names of the variables to drill down on, or
	 *        <code>null</code>
	 * @param type the drill down interaction type, or <code>null</code>
	 * @param urlBase the base URL of the drill down, or <code>null</code>
	 * @param function the drill down function, or <code>null</code>
	 */
	public AddElementDrillDownAction(String[] variables, DrillDownType type, String urlBase, String function)
	{
		super(SpecificationAction.ACTS_ON_SINGLE_ELEMENT);
		this.variables = variables;
		this.type = type;
		this.urlBase = urlBase;
		this.function = function;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.qualara.vis.action.SpecificationAction#modifyElement(com.qualara.vis.
	 * specification.element.ElementSpecification,
	 * com.qualara.vis.specification.GraphSpecification,
	 * com.qualara.vis.specification.VisualizationSpecification)
	 */
	@Override
	public Specification modifyElement(ElementSpecification element, GraphSpecification graph, VisualizationSpecification visualization)
	{
		DrillDownSpecification drillDown = new DrillDownSpecification();
		drillDown.setTarget(element);
		boolean needsConstant = false;
		
		// An empty array is different from null: null falls back to all categorical variables,
		// while an empty array asks for a constant so drill down ends up with no real variables.
		if (this.variables != null && this.variables.length == 0)
		{
			// if no variables, use a constant function
			// leaving none results in a functional default, whereas
			// adding empty string allows us to disable this functionality
			needsConstant = true;
		}
		if (this.variables != null && this.variables.length > 0)
		{
			for (String name : this.variables)
			{
				// The cast assumes the name resolves to a variable; a non-variable specification
				// with that name would throw ClassCastException.
				VariableSpecification variable = (VariableSpecification) visualization.getSpecification(name);
				if (variable != null)
				{
					// getCategorical returns a Boolean that may be null, so null is checked before
					// unboxing; null counts as not categorical.
					if (variable.getCategorical() != null && variable.getCategorical())
					{
						drillDown.addVariable(variable);
					}
				}
			}
		}
		// Fallback when no requested name matched a categorical variable, or when variables was
		// null: every categorical variable in the visualization is used.
		if (drillDown.getVariables().length == 0 && !needsConstant)
		{
			for (VariableSpecification variable : visualization.getVariableSpecifications())
			{
				if (variable.getCategorical() != null && variable.getCategorical())
				{
					drillDown.addVariable(variable);
				}
			}
		}
		if (needsConstant)
		{
			// The constant must be registered on the visualization as well as on the drill down so
			// that the reference resolves.
			DerivedVariableSpecification constant = new DerivedVariableSpecification("constant('')", true);
			visualization.addVariable(constant);
			drillDown.addVariable(constant);
		}
		drillDown.setInteractionType(this.type);
		drillDown.setURLBase(this.urlBase);
		drillDown.setFunction(this.function);
		
		visualization.addInteraction(drillDown);
		// Returns the element, not the drill down, unlike the other actions in this package.
		return element;
	}
}
