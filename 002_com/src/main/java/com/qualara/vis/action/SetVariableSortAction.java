package com.qualara.vis.action;

import com.qualara.vis.exception.DataNotCategoricalException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.element.ElementSpecification;

/**
 * Sets a sort of a domain variables to a variable specification
 */
public class SetVariableSortAction extends SpecificationActionOnVariable {
	private SortMethodType sortType;
	
	/**
	 * Create a new action to modify the sort of a variable. A method that calls this
	 * constructor must call setVariableID before calling modify
	 * 
	 * @param sortType
	 * The sort type applied to the specified variable. A null indicates there is no sort.
	 */
	public SetVariableSortAction(SortMethodType sortType) {
		this.sortType = sortType;
	}
	/**
	 * Create a new action to modify the sort of a variable
	 * 
	 * @param variableID
	 * The variable to apply to this action to
	 * 
	 * @param sortType
	 * The sort type applied to the specified variable. A null indicates there is no sort.
	 */
	public SetVariableSortAction(String variableID, SortMethodType sortType) {
		super(variableID);
		this.sortType = sortType;
	}
	
	/**
 * Sets a sort
	 */
	public SpecificationActionResult modify(VisualizationSpecification visualizationSpec, GraphSpecification graphSpec, ElementSpecification elementSpec) throws DataNotCategoricalException {
		VariableSpecification var = ActionHelper.getVariableByID(visualizationSpec, this.getVariableID());
		if(var == null) {
			return null;
		}
		// Only categorical variables can be sorted; others raise DataNotCategoricalException.
		if(var.getCategorical()) {
			CategoricalDomainSpecification domain = (CategoricalDomainSpecification) var.getDomain();
			if(domain == null) {
				// A new domain is created when none exists and only attached by setDomain at the
				// end.
				domain = new CategoricalDomainSpecification();
			}
			if(sortType != null) {
				domain.setSortChild(new SimpleSortSpecification(this.sortType));
			} else {
				// A null sortType clears any existing sort.
				domain.remove(domain.getSortChild());
			}
			// Checks equivalence so that the same variable is not referenced twice in the domain.
			if(!isDomainHasReference(domain, var)) {
				domain.addVariableReference(var);
			}
			var.setDomain(domain);
		} else {
			throw new DataNotCategoricalException(var.getId(), "Sorting");
		}
		return new SpecificationActionResult(var);
	}
	private boolean isDomainHasReference(DomainSpecification domain, VariableSpecification var) {
		VariableSpecification[] variableReferences = domain.getVariableReferences();
		for(int i = 0; i < variableReferences.length; i++) {
			if(variableReferences[i].equivalent(var)) {
				return true;
			}
		}
		return false;
	}

}
