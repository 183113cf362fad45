package com.qualara.vis.action.variable;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

/**
 * Defines an action which will set a sort on a statistic variable with respect to a source variable. This is defined
 * within the context of a categorical variable. When no statistic variable is given, a "Count" summary of the source
 * variable is used.
 */
public class SetStatisticVariableSortAction extends SetVariableAttributesAction {

	/**
	 * The summary type applies only when a statistic variable id is given; without one the method
	 * is always COUNT.
	 */
	private SummaryType summaryType;
	/**
	 * Passed to the sort as is; null leaves the direction unset.
	 */
	private Boolean descending;
	private String statVarId;

	public SetStatisticVariableSortAction() {
		this(null, null, null, null);
	}

	public SetStatisticVariableSortAction(SummaryType summaryType) {
		this(null, null, summaryType, null);
	}

	public SetStatisticVariableSortAction(String statisticVariableId, SummaryType summaryType, Boolean descending) {
		this(null, statisticVariableId, summaryType, descending);
	}

	public SetStatisticVariableSortAction(String variableID, String statisticVariableId, SummaryType summaryType,
			Boolean descending) {
		super(variableID);
		this.statVarId = statisticVariableId;
		this.summaryType = summaryType;
		this.descending = descending;
	}

	/**
	 * Returns false only for a variable marked non-categorical; a null categorical flag is treated
	 * as categorical.
	 */
	protected boolean modifyVariable(VariableSpecification sourceVarSpec) {
		// If the variable is explicitly not categorical, don't change anything
		if (Boolean.FALSE.equals(sourceVarSpec.getCategorical())) {
			return false;
		}
		// The cast throws ClassCastException if the variable already has a non-categorical domain.
		CategoricalDomainSpecification domain = (CategoricalDomainSpecification) sourceVarSpec.getDomain();
		if (domain == null) {
			// If no domain, create one
			domain = new CategoricalDomainSpecification();
		}

		// Configure the statistic sort specification state
		StatisticSortSpecification sortSpec = new StatisticSortSpecification();
		// Set the descending flag as passed in
		sortSpec.setDescending(descending);
		// The source variable must be set whether or not a separate statistic variable is given.
		sortSpec.setSourceVariable(sourceVarSpec);

		// Check to see if a statistic variable was specified
		if (statVarId == null) {
			// If not, this action will define the statistic variable as a count summary of the
			// source variable
			sortSpec.setStatisticVariable(sourceVarSpec);
			// With no statistic variable the source variable is counted against itself, ignoring
			// summaryType.
			sortSpec.setMethod(SummaryType.COUNT);
		} else {
			sortSpec.setMethod(summaryType);
			// Set the statistic variable reference
			VisualizationSpecification visSpec = sourceVarSpec.getTop();
			// The lookup result is cast unchecked; an id naming a non-variable specification
			// throws ClassCastException.
			sortSpec.setStatisticVariable((VariableSpecification) visSpec.getSpecification(statVarId));
		}

		// Set this sort specification on the potentially new domain
		domain.setSortChild(sortSpec);

		// Make sure the variable reference is added to the domain
		if (!(isDomainHasReference(domain, sourceVarSpec))) {
			// Checked by equivalence so repeated runs don't add the same reference twice.
			domain.addVariableReference(sourceVarSpec);
		}

		// Add the domain to source variable specification
		sourceVarSpec.setDomain(domain);

		// Always true once past the categorical check, even if the same sort was already present.
		return true;
	}

	/**
	 * Uses equivalent rather than identity, so a distinct but equivalent variable object counts as
	 * present.
	 */
	private boolean isDomainHasReference(DomainSpecification domain, VariableSpecification varSpec) {
		VariableSpecification[] domainVarSpecs = domain.getVariableReferences();
		for (int i = 0; i < domainVarSpecs.length; i++) {
			if (domainVarSpecs[i].equivalent(varSpec)) {
				return true;
			}
		}
		return false;
	}
}
