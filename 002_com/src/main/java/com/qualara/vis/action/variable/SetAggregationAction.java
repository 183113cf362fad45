/*
 * Adds, updates or removes the aggregation child of a variable whose categorical flag is not
 * explicitly false. When adding, modifyVariable reuses the variable's existing
 * AggregationSpecification or makes a new one. It overwrites that specification's minimum
 * fraction, new category name and sum variable with the values given to the constructors. When
 * removing, it removes the variable's current aggregation child.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.specification.AggregationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.Copyright;

@Copyright(
"\r\n\r\n" + 
"Licensed Materials - Property of Contoso Ltd.\r\n\r\n" + 
"Contoso Ltd. Products: Visualization Platform\r\n\r\n" + 
"(C) Copyright Contoso Ltd. 2003, 2011\r\n\r\n" + 
"US Government Users Restricted Rights - Use, duplication or\r\n" + 
"disclosure restricted by GSA ADP Schedule Contract with Contoso Ltd.\r\n\r\n")
public class SetAggregationAction extends SetVariableAttributesAction {

	private double minFraction;
	private String newCategory;
	private VariableSpecification sumVariable;
	private boolean isAdd = true;
	
	/**
	 * All three arguments reach the four-argument constructor, which leaves isAdd at its default
	 * of true, so this form adds an aggregation with a null sum variable and a NaN minimum
	 * fraction.
	 */
	public SetAggregationAction() {
		this(null, null, Double.NaN, null);
	}
	
	public SetAggregationAction(VariableSpecification aggVar, double minFraction, String newCategory) {
		this(null, aggVar, minFraction, newCategory);
		// Without a sum variable the aggregation is removed instead of added
		isAdd = (aggVar != null);
	}

	public SetAggregationAction(VariableSpecification aggVar, double minFraction, String newCategory, boolean isAdd) {
		this(null, aggVar, minFraction, newCategory);
		this.isAdd = isAdd;
	}

	public SetAggregationAction(String fixedDomainCategoryID, VariableSpecification aggVar, double minFraction, String newCategory) {
		super(fixedDomainCategoryID);
		this.sumVariable = aggVar;
		this.minFraction = minFraction;
		this.newCategory = newCategory;
	}
	
	@Override
	protected boolean modifyVariable(VariableSpecification variable) {
		// A null categorical flag counts as categorical; only an explicit false skips the
		// variable, and returning false reports that nothing changed.
		if(Boolean.FALSE.equals(variable.getCategorical())) return false;		
		if(isAdd) {
			AggregationSpecification aggSpec = variable.getAggregationChild();
			if (aggSpec == null) {
				aggSpec = new AggregationSpecification();
			}
			aggSpec.setMinFraction(minFraction);
			aggSpec.setNewCategoryName(newCategory);
			aggSpec.setSumVariable(sumVariable);
			variable.setAggregationChild(aggSpec);
		} else {
			// Whatever getAggregationChild returns is passed straight to remove, including null
			// when the variable has no aggregation.
			variable.remove(variable.getAggregationChild());
		}
		return true;
	}
}
