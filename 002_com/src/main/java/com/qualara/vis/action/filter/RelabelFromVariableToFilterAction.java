package com.qualara.vis.action.filter;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;

/**
 * The <tt>RelabelFromVariableToFilterAction</tt> class checks whether a source
 * variable has a filter and a label. The action is run when a filter or source
 * variable label becomes changed. 
 *
 */
public class RelabelFromVariableToFilterAction extends SpecificationAction {

	//the name of variable that just has a filter newly added
	private final String sourceName;

	/**
	 * Constructs a new <tt>RelabelFromVariableToFilterAction</tt> with the given 
	 * source variable.  
	 *
	 * @param sourceName  the given source variable that just gets a filter added. 
	 */
	public RelabelFromVariableToFilterAction(String sourceName) {
		super(ACTS_ON_WHOLE);
		this.sourceName = sourceName;
	}

	/**
	 * Constructs a new <tt>RelabelFromVariableToFilterAction</tt> with the given
	 * filter whose underlying source variable is used for identification.
	 *
	 * @param filter        the specified filter whose underlying source variable is 
	 *                      used to identify the source variable. 
     */
	public RelabelFromVariableToFilterAction(FilterSpecification filter) {
		super(ACTS_ON_WHOLE);
		this.sourceName = filter.getSourceName();
	}
	
	/**
	 * Constructs a new <tt>RelabelFromVariableToFilterAction</tt> with the given
	 * source variable.
	 *
	 * @param variable	   the specified source variable.
     */
	public RelabelFromVariableToFilterAction(SourceVariableSpecification variable) {
		super(ACTS_ON_WHOLE);
		this.sourceName = variable.getSourceName();
	}
	
	/**
	 * Returns the given specification if a filter exists for the source
	 * variable and the matching source variable has a label; otherwise
	 * returns null.
	 * 
	 * @param spec	             the visualization specification to be checked.
	 * @throws VisualizationException
	 */
    public com.qualara.vis.specification.Specification modifyWhole(
			VisualizationSpecification spec) throws VisualizationException {
    	// A null name, which can come from either object constructor, always gives null.
    	if (sourceName == null)  return null;
		FilterSpecification[] filters = 
			(FilterSpecification[])spec.findDescendantsOfType(FilterSpecification.class);
		SourceVariableSpecification[] sourceVariables = 
			(SourceVariableSpecification[])spec.findDescendantsOfType(SourceVariableSpecification.class);
		if (filters.length == 0 || sourceVariables.length == 0)  return null;
		FilterSpecification targetFilter = null;
		SourceVariableSpecification targetVariable = null;
		// Only the first filter with a matching source name is used.
		for (FilterSpecification filter : filters) {
			if (sourceName.equals(filter.getSourceName())) {
				targetFilter = filter;
				break;
			}
		}
		if (targetFilter == null)  return null;
		// Only the first source variable with a matching source name is looked at.
		for (SourceVariableSpecification variable : sourceVariables) {
			if (variable.getSourceName().equals(sourceName)) {
				targetVariable = variable;
				break;
			}
		}
		//the variable is not newly added to the filter if it's label is not null. 
		if (targetVariable != null && targetVariable.getLabel() != null)  return spec;
		return null;
	}
}
