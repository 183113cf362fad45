/*
 * Category sorter for simple sort specifications. The constructor hands the spec to CategorySorter
 * and then calls init. doBuildCategorySet returns an empty category set whose ordering comes from
 * the spec's sort method. That method is read from the spec with NATURAL as the fallback given to
 * ParameterUtil.get and is resolved through SortMethod.getInstance. buildAscendingCategorySorter
 * returns a ready-made natural, non-descending sorter.
 */
package com.qualara.vis.model.data.domain;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.ParameterUtil;

import java.util.Map;
import java.util.Set;

/**
 * A {@link CategorySorter} that implements the SIMPLESORT sort method.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
final class SimpleSortCategorySorter extends CategorySorter
{
    SimpleSortCategorySorter(final SimpleSortSpecification sortSpec)
    throws VisualizationException
    {
        super(sortSpec);
        init();
    }

    @Override
    Set<String> doBuildCategorySet() throws VisualizationException {
        // The cast holds because the only constructor takes a SimpleSortSpecification;
        // getRelabeling supplies the label map that label-based ordering uses.
        return getEmptyCategories( (SimpleSortSpecification)getSortSpecification(), getRelabeling());
    }

    static CategorySorter buildAscendingCategorySorter()
    {
        try
        {
            SimpleSortSpecification simp = new SimpleSortSpecification();
            simp.setSortMethod(SortMethodType.NATURAL);
            simp.setDescending(false);
            // Any VisualizationException raised while building this fixed spec is rethrown
            // unchecked, so callers need no handler.
            return new SimpleSortCategorySorter(simp);
        }
        catch (VisualizationException ex)
        {
            throw new RuntimeException("Never should happen", ex);
        }
    }

    private static Set<String> getEmptyCategories( final SimpleSortSpecification sortSpec,
        final Map<String, String>relabel )
    throws VisualizationException
    {
        final SortMethodType methodType = getSortMethod(sortSpec);
        SortMethod sortMethod;
        try
        {
            sortMethod = SortMethod.getInstance(methodType);
        }
        catch (IllegalArgumentException ex)
        {
            // The IllegalArgumentException that getInstance raises for an unmapped SortMethodType
            // becomes a BadParameterException that names the whole spec.
            throw new BadParameterException("method", String.valueOf(sortSpec));
        }
        return sortMethod.getEmptyCategories(sortSpec, relabel);
    }

    private static SortMethodType getSortMethod( final SimpleSortSpecification sortSpec )
    {
        return ParameterUtil.get( sortSpec.getSortMethod(), SortMethodType.NATURAL );
    }
}
