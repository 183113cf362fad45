/*
 * Holds a sort request and applies it to a categorical variable's domain in modifyVariable.
 * Constructors take either a sort method with an optional descending flag, or a category array,
 * which forces the CUSTOM method. modifyVariable reuses the variable's existing
 * CategoricalDomainSpecification or creates a new one, then sets or removes its sort child. It
 * also makes sure the domain references the variable and stores the domain back on it.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;

public class SetVariableSortAction extends SetVariableAttributesAction
{
    private SortMethodType sortType;
    private Boolean descending;
    /**
     * Set only by the array constructors; all other constructors leave it null, and that null is
     * passed on to the sort specification unchanged.
     */
    private String[] categoryOrder;

    public SetVariableSortAction(SortMethodType sortType)
    {
        this.sortType = sortType;
    }

    public SetVariableSortAction(SortMethodType sortType, Boolean descending)
    {
        this.descending = descending;
        this.sortType = sortType;
    }

    public SetVariableSortAction(String[] categoryOrder)
    {
        this.categoryOrder = categoryOrder;
        sortType = SortMethodType.CUSTOM;
    }

    public SetVariableSortAction(String variableID, SortMethodType sortType)
    {
        super(variableID);
        this.sortType = sortType;
    }

    public SetVariableSortAction(String variableId, SortMethodType sortType, Boolean descending)
    {
        super(variableId);
        this.sortType = sortType;
        this.descending = descending;
    }

    public SetVariableSortAction(String variableID, String[] categoryOrder)
    {
        super(variableID);
        this.categoryOrder = categoryOrder;
        sortType = SortMethodType.CUSTOM;
    }

    @Override
    protected boolean modifyVariable(VariableSpecification varSpec)
    {
        // A null categorical flag counts as categorical here. Only an explicit FALSE is skipped
        // and reported as unmodified.
        if (!Boolean.FALSE.equals(varSpec.getCategorical()))
        {
            // Any existing domain must be a CategoricalDomainSpecification or this cast throws. A
            // missing domain is replaced by a new, empty one.
            CategoricalDomainSpecification domain = (CategoricalDomainSpecification) varSpec.getDomain();
            if (domain == null) domain = new CategoricalDomainSpecification();
            // A null sort method, which the SortMethodType constructors allow, removes the current
            // sort instead of setting one.
            if (sortType != null)
            {
                final SimpleSortSpecification sortSpec = new SimpleSortSpecification(sortType);
                sortSpec.setCategoryOrder(categoryOrder);
                sortSpec.setDescending(descending);
                domain.setSortChild(sortSpec);
            }
            else
            {
                domain.remove(domain.getSortChild());
            }
            // Without this check, running the action twice would add the same variable to the
            // domain's references twice.
            if (!isDomainHasReference(domain, varSpec)) domain.addVariableReference(varSpec);
            varSpec.setDomain(domain);
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean isDomainHasReference(DomainSpecification domain, VariableSpecification varSpec)
    {
        VariableSpecification[] domainVarSpecs = domain.getVariableReferences();
        // Compares with equivalent rather than identity, so an equivalent variable already in the
        // list counts as present.
        for (int i = 0; i < domainVarSpecs.length; i++)
        {
            if (domainVarSpecs[i].equivalent(varSpec)) return true;
        }
        return false;
    }
}
