/*
 * Creates a multiple response variable on behalf of another variable action. The constructor only
 * stores the source column name and ID, component names, category and variable labels, measurement
 * level, label and output format. setVariable later passes all of them to a
 * DefineMultipleResponseVariableAction. It aims that action at this action's own target spec when
 * one is set, otherwise at the element passed in, and runs it against the visualization. The id of
 * the variable it produces is then handed to base through setVariableID. A null result from the
 * inner action is reported as an unknown column named by sourceName.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.action.AbstractVariableSpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.UnknownColumnException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Copyright;

/**
 *Makes a multiple response variable
 */
@Copyright(
"\r\n\r\n" + 
"Licensed Materials - Property of Contoso Ltd.\r\n\r\n" + 
"Contoso Ltd. Products: Visualization Platform\r\n\r\n" + 
"(C) Copyright Contoso Ltd. 2003, 2011\r\n\r\n" + 
"US Government Users Restricted Rights - Use, duplication or\r\n" + 
"disclosure restricted by GSA ADP Schedule Contract with Contoso Ltd.\r\n\r\n")
public class MakeMultipleResponseVariableForAction extends AbstractMakeVariableAction {

	private final String sourceName;
	private final String sourceID;
	private final String[] mrComponents;
	private String[] mrCategoryLabels;
	private String[] mrVariableLabels;
	private final MeasurementLevel level;
	private final String label;
	private final boolean categoryComponents;
	private final FormatSpecification outputFormat;
	
	/**
	 * Variable constructor
	 * @param base
	 * @param sourceName
	 * @param sourceID
	 * @param mrComponents
	 * @param mrCategoryLabels
	 * @param mrVariableLabels
	 * @param level
	 * @param label
	 * @param categoryComponents
	 * @param outputFormat
	 */
	public MakeMultipleResponseVariableForAction(AbstractVariableSpecificationAction base,  
			String sourceName,
			String sourceID,
			String[] mrComponents,
			String[] mrCategoryLabels, 
			String[] mrVariableLabels, 
			MeasurementLevel level, 
			String label, 
			boolean categoryComponents, 
			FormatSpecification outputFormat) {
		super(base);
		this.sourceName = sourceName;
		this.sourceID = sourceID;
		this.mrComponents = mrComponents;
		this.mrCategoryLabels = mrCategoryLabels;
		this.mrVariableLabels = mrVariableLabels;
		
		this.level = level;
		this.label = label;
		this.categoryComponents = categoryComponents;
		this.outputFormat = outputFormat;

	}
	
	
	/* (non-Javadoc)
	 * @see com.qualara.vis.action.variable.AbstractMakeVariableAction#setVariable(com.qualara.vis.specification.VisualizationSpecification, com.qualara.vis.specification.element.ElementSpecification)
	 */
	@Override
	protected void setVariable(VisualizationSpecification viz, ElementSpecification element) throws VisualizationException {

		// Every stored setting is forwarded unchanged, in the same order the constructor received
		// them; this class does no checks of its own on the arrays or labels.
		DefineMultipleResponseVariableAction innerAction = new DefineMultipleResponseVariableAction(
				sourceName,
				sourceID,
				mrComponents, mrCategoryLabels, mrVariableLabels,
				level, label, categoryComponents, outputFormat);
		
		// This action's own target takes precedence over the element; if both are null,
		// setTargetSpec is not called on the inner action at all.
		if(this.getTargetSpec() != null) {
			innerAction.setTargetSpec(this.getTargetSpec());
		} else if (element != null) {
			innerAction.setTargetSpec(element);
		}
		SpecificationActionResult results = innerAction.modify(viz);

		// A null result is taken to mean the source column was not found, and the exception is
		// raised with a null second argument.
		if(results == null){
			throw new UnknownColumnException(sourceName, null);
		}
		// The cast relies on the result's primary specification being the variable just defined,
		// so that base can refer to it by id.
		VariableSpecification varSpec = (VariableSpecification) results.getPrimarySpecification();
		base.setVariableID(varSpec.getId());
	}
}
