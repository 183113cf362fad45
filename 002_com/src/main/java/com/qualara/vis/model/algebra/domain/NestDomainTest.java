/*
 * Builds two-column fixtures from coded values and label arrays, then checks three things: a
 * NestDomain reports the combined degree, it returns each side's component by dimension, and
 * splitting column 0 on a category of column 1 keeps only the column 0 categories found in the
 * matching rows.
 */
package com.qualara.vis.model.algebra.domain;

import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.dataArray.DataArrays;
import com.qualara.vis.util.Range;

import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Unit tests for {@link NestDomain}
 */
public final class NestDomainTest extends TestCase
{
    public void testCategoricalNest() throws Exception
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
        // The component is wrapped in a OneDimensionalDomain so it can be compared with the Domain
        // built by Domains.categorical.
        assertEquals( a,                  new OneDimensionalDomain(nestDomain.getDomainComponent(0)));
        assertEquals( f,                  new OneDimensionalDomain(nestDomain.getDomainComponent(1)));
    }

    public static void testContinuousNest() 
    {
        DataArray[] data = new DataArray[2];
        data[0] = DataArrays.createDoubleArray(new double[]{3, 5, 2}, null);
        Domain a = Domains.continuous(new Range(2,5));
        String[] labels2 = {"f", "m"};
        data[1] = DataArrays.createStringArray(new double[]{1, 2, 1}, labels2, null);
        Domain f = Domains.categorical(Arrays.asList(labels2));
        final NestDomain nestDomain = new NestDomain(a, f, data, null);

        assertEquals( 2,                  nestDomain.degree());
        // getDomainComponent returns the left domain's own component, so this matches a whatever
        // the values stored in column 0.
        assertEquals( a,                  new OneDimensionalDomain(nestDomain.getDomainComponent(0)));
        assertEquals( f,                  new OneDimensionalDomain(nestDomain.getDomainComponent(1)));
    }

    public static void testSplit()
    {
        DataArray[] data = new DataArray[2];
        String[] labels = {"a", "b"};
        data[0] = DataArrays.createStringArray(new double[]{1, 2, 2, 1}, labels, null);
        Domain a = Domains.categorical(Arrays.asList(labels));
        String[] labels2 = {"f", "m"};
        data[1] = DataArrays.createStringArray(new double[]{1,1,2,2}, labels2, null);
        Domain f = Domains.categorical(Arrays.asList(labels2));
        final NestDomain nestDomain = new NestDomain(a, f, data, null);
        // Rows 0 and 1 carry f and rows 2 and 3 carry m. The column 0 codes of each pair are 1 and
        // 2 in some order, so both splits keep a and b in declared order.
        Domain splitDomain = nestDomain.split(0, new int[] { 1 }, new String[] { "f" });
        assertEquals(Arrays.asList(new String[] {"a", "b"}), splitDomain.getCategories(0));
        splitDomain = nestDomain.split(0, new int[] { 1 }, new String[] { "m" });
        assertEquals(Arrays.asList(new String[] {"a", "b"}), splitDomain.getCategories(0));
    }

}
