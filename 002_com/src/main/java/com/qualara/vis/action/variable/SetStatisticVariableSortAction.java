package com.qualara.vis.action.variable;

import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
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
	private String filterCategory;
	private String filterVariableId;
	private String[] facets;
	private String facetingId;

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
	 * Computes the statistic only over the cases in the category of the variable with the id.
	 */
	public void setFilterCategory(String category, String variableId) {
		this.filterCategory = category;
		this.filterVariableId = variableId;
	}

	/**
	 * Computes the statistic only over the cases in the facet categories: categories[i] is a
	 * category of the facet at index i + 2 of the faceting with the id, since the first facet is
	 * the one sorted across; a null category leaves that facet free.
	 */
	public void setFacets(String[] categories, String facetingId) {
		this.facets = categories;
		this.facetingId = facetingId;
	}

	private UnionSpecification makeUnion(VisualizationSpecification visSpec) {
		IntersectSpecification intersect = new IntersectSpecification();
		if (filterVariableId != null) {
			VariableSpecification filterVariable = (VariableSpecification) visSpec.getSpecification(filterVariableId);
			intersect.addWhere(new WhereSpecification(filterVariable, new String[] { filterCategory }));
		}
		if (facets != null && facetingId != null) {
			FacetDimensionAssignment assignment = new FacetDimensionAssignment((FacetingSpecification) visSpec.getSpecification(facetingId));
			for (int i = 0; i < facets.length; i++) {
				VariableSpecification facetVariable = assignment.facetIndexToVariable(i + 2);
				if (facets[i] != null && facetVariable != null) {
					intersect.addWhere(new WhereSpecification(facetVariable, new String[] { facets[i] }));
				}
			}
		}
		UnionSpecification union = new UnionSpecification();
		union.addIntersect(intersect);
		return union;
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

		if (filterVariableId != null || facets != null) {
			sortSpec.setUnionChild(makeUnion(sourceVarSpec.getTop()));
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
