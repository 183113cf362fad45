/*
 * Sets or clears a fixed category list on a categorical variable's domain. modifyVariable skips
 * variables explicitly marked non-categorical, and creates a CategoricalDomainSpecification that
 * references the variable when none exists. findFixedCategory then picks the first
 * FixedCategorySpecification child whose remove flag equals this action's flag, or a new one if
 * there is no match. A null or empty categories array removes that entry. Otherwise the entry gets
 * the categories and the flag and is added to the domain.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.util.Copyright;

@Copyright(
"\r\n\r\n" + 
"Licensed Materials - Property of Contoso Ltd.\r\n\r\n" + 
"Contoso Ltd. Products: Visualization Platform\r\n\r\n" + 
"(C) Copyright Contoso Ltd. 2003, 2011\r\n\r\n" + 
"US Government Users Restricted Rights - Use, duplication or\r\n" + 
"disclosure restricted by GSA ADP Schedule Contract with Contoso Ltd.\r\n\r\n")
public class SetDomainCategoryAction extends SetVariableAttributesAction {

	private String[] categories;
	private boolean remove;
	
	public SetDomainCategoryAction(String[] categories, boolean remove) {
		this.categories = categories;
		this.remove = remove;
	}
	/* (non-Javadoc)
	 * @see com.qualara.vis.action.variable.SetVariableAttributesAction#modifyVariable(com.qualara.vis.specification.data.VariableSpecification)
	 */
	@Override
	protected boolean modifyVariable(VariableSpecification variable) {
		if(Boolean.FALSE.equals(variable.getCategorical())) return false;		
		// The cast assumes that any domain already on the variable is categorical.
		CategoricalDomainSpecification domain = (CategoricalDomainSpecification) variable.getDomain();
		if(domain == null) {
			domain = new CategoricalDomainSpecification();
			domain.addVariableReference(variable);
		}
		modifyDomainCategory(domain);
		// The domain is set again even when it already existed, so a newly created domain becomes
		// attached to the variable.
		variable.setDomain(domain);
		return true;
	}
	
	private void modifyDomainCategory(CategoricalDomainSpecification domain) {
		FixedCategorySpecification fixedCategory = findFixedCategory(domain);	
		// When nothing matched, the new, unattached FixedCategorySpecification is what gets passed
		// to remove.
		if(categories == null || categories.length == 0) {
			domain.remove(fixedCategory);
		} else {
			fixedCategory.setCategories(categories);
			fixedCategory.setRemove(remove);
			domain.addDomainCategory(fixedCategory);
		}
	}
	
	private FixedCategorySpecification findFixedCategory(CategoricalDomainSpecification domain) {
		for(Specification spec : domain.getChildren()) {
			if(spec instanceof FixedCategorySpecification) {
				FixedCategorySpecification fixedCategory = (FixedCategorySpecification)spec;
				// Children with no remove flag, or with the opposite flag, are skipped, so entries
				// flagged true and entries flagged false are edited independently of each other.
				if(fixedCategory.getRemove() == null ||
					fixedCategory.getRemove().booleanValue() != remove) {
					continue;
				}
				return fixedCategory;
			}
		}
		return new FixedCategorySpecification();
	}
}
