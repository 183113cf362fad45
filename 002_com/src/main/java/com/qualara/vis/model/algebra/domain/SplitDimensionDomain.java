/*
 * Presents a domain as seen through one fixed dimension and category filter, keeping the wrapped
 * domain's degree. Each component comes from asking the wrapped domain to split that dimension on
 * the fixed pair. Components are computed on first request and cached per dimension. Further
 * splits append the fixed pair after the caller's pairs, so nested wrappers build up filters that
 * the innermost domain applies together.
 */
package com.qualara.vis.model.algebra.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a domain used for interior in a nest.
 * This uses the splitting operation (combining selection and gathering) to
 * generate data specific to the splitting specified in a nest.
 */
final class SplitDimensionDomain extends Domain
{
    SplitDimensionDomain(final Domain domain, final int splitDimension, final String splitCategory)
    {
        this.domain = domain;
        this.splitDimension = splitDimension;
        this.splitCategory = splitCategory;
    }

    @Override
    DomainComponent getDomainComponent(final int dimension)
    {
        DomainComponent result = null;
        
        // The map is created on the first lookup, so that lookup skips the get and always computes
        // the component.
        if (components == null)
        {
            components = new HashMap<Integer, DomainComponent>(degree());
        }
        else
        {
            result = components.get(dimension);
        }

        if (result == null)
        {
            // For example, wrapping a nest with (1, "m") and asking for dimension 0 splits column
            // 0 over the rows where column 1 is m.
            Domain splitDomain = domain.split(dimension, new int[] { splitDimension }, new String[] { splitCategory });
            result = splitDomain.getDomainComponent(0);
            components.put(dimension, result);
        }
        return result;
    }

    @Override
    public int degree()
    {
        return domain.degree();
    }

    @Override
    public Domain split(int dimension, int[] splitDimensions, String[] splitCategories)
    {
        // The fixed pair goes after the caller's pairs. Callers must pass one category per split
        // dimension, because both new arrays are sized from splitDimensions.
        int[] newSplitDimensions = new  int[splitDimensions.length + 1];
        System.arraycopy(splitDimensions, 0, newSplitDimensions, 0, splitDimensions.length);
        newSplitDimensions[newSplitDimensions.length - 1] = splitDimension;
        String[] newSplitCategories = new String[splitDimensions.length + 1];
        System.arraycopy(splitCategories, 0, newSplitCategories, 0, splitCategories.length);
        newSplitCategories[newSplitCategories.length - 1] = splitCategory;
        return domain.split(dimension, newSplitDimensions, newSplitCategories);
    }

    private final Domain domain;
    private final int splitDimension;
    private final String splitCategory;
    /**
     * Maps each dimension to its computed component. It stays null until the first lookup.
     */
    Map<Integer, DomainComponent> components;
}
