/*
 * Joins two domains into one whose dimensions are the left domain's followed by the right
 * domain's. It is backed by one data column per dimension and an optional set of excluded row
 * numbers. Dimension lookups go to the left or right domain by offset. A split first gathers the
 * rows that match every requested dimension and category pair. It then builds a one-dimensional
 * domain from those rows alone: the min and max of the non-NaN values for a continuous dimension,
 * or the declared categories that actually occur for a categorical one.
 */
package com.qualara.vis.model.algebra.domain;

import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.OrderedSet;
import com.qualara.vis.util.Range;

import java.util.HashSet;
import java.util.Set;

/**
 * A domain nesting a right domain within a left domain, split along
 * the underlying data rows.
 * 
 */
final class NestDomain extends Domain
{

    /**
     * data_ is indexed by dimension, and every column must have at least as many rows as data_[0],
     * because the row scan uses that column's size. excludedRows_ may be null, which excludes no
     * row.
     */
    NestDomain(final Domain left_, final Domain right_, final DataArray[] data_,
            final Set<Integer> excludedRows_)
    {
        left = left_;
        right = right_;
        data = data_;
        excludedRows = excludedRows_;
    }
    
    @Override
    DomainComponent getDomainComponent(final int dimension)
    {
        if(dimension < 0 || dimension >= degree())
        {
            throw new IndexOutOfBoundsException("bad degree :" + dimension);
        }

        final int leftDegree = left.degree();
        // Dimensions past the left degree shift into the right domain, so with a left degree of 2,
        // dimension 3 becomes right dimension 1.
        if(dimension < leftDegree)
        {
            return left.getDomainComponent(dimension);
        }
        return right.getDomainComponent(dimension - leftDegree);
    }

    @Override
    public Domain split(int dimension, int[] splitDimensions, String[] splitCategories)
    {
        // A split on a unity dimension selects every row, so the whole component is returned
        // without scanning the data. A categorical split is always scanned: a variable with one
        // category in its domain may still have rows outside that category.
        if (isPointlessSplit(splitDimensions, splitCategories))
        {
            if (Kind.CATEGORICAL.equals(getKind(dimension)))
                return new OneDimensionalDomain(new CategoricalDomainComponent(getCategories(dimension)));
            else
                return new OneDimensionalDomain(new ContinuousDomainComponent(getBounds(dimension)));
        }
        
        IntList filterIndices = getIncludedRows(splitDimensions, splitCategories);
        
        if (Kind.CATEGORICAL.equals(getKind(dimension)))
            return splitCategoricalNest(dimension, filterIndices);
        else
            return splitContinuousNest(dimension, filterIndices);
    }

    private boolean isPointlessSplit(int[] splitDimensions, String[] splitCategories)
    {
        // The order of the conditions matters: index 0 is read only after confirming that there is
        // exactly one split pair.
        return splitDimensions.length == 1 &&
                        getDomainComponent(splitDimensions[0]) instanceof UnityDomainComponent &&
                        getCategories(splitDimensions[0]).size() == 1 &&
                        splitCategories[0].equals(getCategories(splitDimensions[0]).get(0));
    }

    private Domain splitContinuousNest(int dimension, IntList filterIndices)
    {
        // The first non-NaN value sets both ends. If no selected row contributes, min stays at
        // positive infinity and max at negative infinity, and the check below then returns
        // Range.EMPTY instead of that span.
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        
        double[] values = data[dimension].getValues();
        
        for (int i = 0; i < filterIndices.size(); i++)
        {
            // filterIndices holds row numbers, so only the selected rows of this column are read.
            double value = values[filterIndices.get(i)];
            
            if (!Double.isNaN(value))
            {
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        
        Range range = new Range(min, max);
        if (Double.isInfinite(range.getRange()))
            return new OneDimensionalDomain(new ContinuousDomainComponent(Range.EMPTY));
        else
            return new OneDimensionalDomain(new ContinuousDomainComponent(range));
    }

    private Domain splitCategoricalNest(int dimension, IntList filterIndices)
    {
        DomainComponent domainComponent = getDomainComponent(dimension);
        // Starting from the declared categories and keeping only those seen preserves their order
        // and drops unseen ones. For example, declared [a, b] with only a in the selected rows
        // gives [a].
        OrderedSet<String> categories = new OrderedSet<String>(domainComponent.getCategories());
        Set<Object> included = new HashSet<Object>(categories.size());
        
        for (int i = 0; i < filterIndices.size(); i++)
        {
            Object o = data[dimension].get(filterIndices.get(i));
            // A null cell adds no category.
            if (o != null)
                included.add(o);
        }
        
        categories.retainAll(included);
        
        return new OneDimensionalDomain(new CategoricalDomainComponent(categories));
    }

    private IntList getIncludedRows(int[] splitDimensions, String[] splitCategories)
    {
        IntList list = new IntList();
        
        // The row count comes from column 0 alone.
        for (int row = 0; row < data[0].size(); row++)
        {
            if (includeRow(splitDimensions, splitCategories, row))
                list.add(row);
        }
        return list;
    }

    private boolean includeRow(int[] splitDimensions, String[] splitCategories, int row)
    {
        // An excluded row is rejected before any category test.
        if (excludedRows != null && excludedRows.contains(row))
            return false;
        
        for (int j = 0; j < splitDimensions.length; j++)
        {
            DataArray dataArray = data[splitDimensions[j]];
            Object value = dataArray.get(row);
            String splitCategory = splitCategories[j];
            // A row passes only if it matches every split pair, and a null cell never matches. For
            // example, split dimensions [1] with ["m"] keep only rows whose column 1 value equals
            // "m".
            if (value == null || !value.equals(splitCategory))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public int degree()
    {
        return left.degree() + right.degree();
    }
    
    private final Domain left;
    private final Domain right;
    private final DataArray[] data;
    private final Set<Integer> excludedRows;
}
