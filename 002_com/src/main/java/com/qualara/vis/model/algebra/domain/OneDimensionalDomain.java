/*
 * Wraps a single domain component as a degree-one domain, rejecting any dimension except 0 and
 * passing splits to the component.
 */
package com.qualara.vis.model.algebra.domain;

/**
 * A Domain that captures all operations on a degree-one data frame.
 * 
 */
final class OneDimensionalDomain extends Domain
{

    OneDimensionalDomain(final DomainComponent contents_)
    {
        contents = contents_;
    }
    
    @Override
    DomainComponent getDomainComponent(final int dimension)
    {
        if(dimension != 0)
        {
            throw new IndexOutOfBoundsException();
        }

        return contents;
    }

    @Override
    public int degree()
    {
        return 1;
    }

    @Override
    public Domain split(int dimension, int[] splitDimensions, String[] splitCategories)
    {
        // Only the first split category is used. dimension and splitDimensions are ignored,
        // because the component splits itself by category.
        OneDimensionalDomain result = new OneDimensionalDomain(contents.split(splitCategories[0]));
        return result;
    }

    private final DomainComponent contents;
}
