/*
 * Checks that wrapping a two-column nest in a SplitDimensionDomain keeps its degree and narrows
 * column 0's categories to the rows selected by one category of column 1.
 */
package com.qualara.vis.model.algebra.domain;

import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.dataArray.DataArrays;

import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * Unit tests for {@link SplitDimensionDomain}
 */
public final class SplitDimensionDomainTest extends TestCase
{
    public void testSplitOnCategoricalNest() 
    {
        DataArray[] data = new DataArray[2];
        String[] labels = {"a", "b"};
        data[0] = DataArrays.createStringArray(new double[]{1, 1, 2}, labels, null);
        Domain a = Domains.categorical(Arrays.asList(labels));
        String[] labels2 = {"f", "m"};
        data[1] = DataArrays.createStringArray(new double[]{1, 2, 1}, labels2, null);
        Domain f = Domains.categorical(Arrays.asList(labels2));
        final NestDomain nestDomain = new NestDomain(a, f, data, null);

        assertEquals( 2,                  nestDomain.degree());
        
        // Test for 1 level of splitting
        Domain splitDimension = new SplitDimensionDomain(nestDomain, 1, "m");
        assertEquals(2, splitDimension.degree());
        // Only row 1 has m in column 1, and its column 0 code 1 reads as a, so exactly one
        // category remains.
        List<String> categories = splitDimension.getCategories(0);
        assertEquals(1, categories.size());
        assertEquals("a", categories.get(0));
        
        // Test for 1 level of splitting
        splitDimension = new SplitDimensionDomain(nestDomain, 1, "f");
        assertEquals(2, splitDimension.degree());
        // Rows 0 and 2 have f, and their column 0 codes 1 and 2 give a and b, listed in declared
        // order.
        categories = splitDimension.getCategories(0);
        assertEquals(2, categories.size());
        assertEquals("a", categories.get(0));
        assertEquals("b", categories.get(1));
    }
}
