/*
 * Checks FilteredSource against a six-row embedded source with a string column u, an int column v
 * and a double column w whose values 1 to 6 equal each row's position. Each test stages one or two
 * filters with addFilter and reads back column w. The first size call activates the staged
 * filters, and the expected arrays follow from 1-based row numbering and the AND of all filters.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.domain.Domain;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class FilteredSourceTest extends ExtendedTestCase {

    /**
     * Excluding u in {b,c,d} drops rows 2 and 4, and excluding {d,e} drops rows 4 and 5; row 3 has
     * a null u, which neither set contains, so it stays, giving 1, 3, 6.
     */
    public void testCategoricalFilteringExclude() throws Exception {
        Domain domain1 = Domain.makeUserDomain(catBCD, new FormatBuilder(Locale.US), null);
        Domain domain2 = Domain.makeUserDomain(catDE, new FormatBuilder(Locale.US), null);
        source.addFilter(domain1, "u", true, "id");
        source.addFilter(domain2, "u", true, "id");
        assertEquals(new double[]{1d, 3d, 6d}, getDoubles(source));
    }

    /**
     * With no column, the categories "4" and "3" are row numbers, so only rows 3 and 4 remain.
     */
    public void testCategoricalFilteringInclude() throws Exception {
        Domain domain = Domain.makeUserDomain(cat34, new FormatBuilder(Locale.US), null);
        source.addFilter(domain, null, false, "id");
        assertEquals(new double[]{3d, 4d}, getDoubles(source));
    }

    /**
     * Excluding the same row numbers leaves rows 1, 2, 5 and 6.
     */
    public void testCategoricalIndexFilteringExclude() throws Exception {
        Domain domain1 = Domain.makeUserDomain(cat34, new FormatBuilder(Locale.US), null);
        source.addFilter(domain1, null, true, "id");
        assertEquals(new double[]{1d, 2d, 5d, 6d}, getDoubles(source));
    }

    /**
     * Keeps rows whose u is b, c or d: b is row 2, d is row 4, and no row holds c.
     */
    public void testCategoricalIndexFilteringInclude() throws Exception {
        Domain domain = Domain.makeUserDomain(catBCD, new FormatBuilder(Locale.US), null);
        source.addFilter(domain, "u", false, "id");
        assertEquals(new double[]{2d, 4d}, getDoubles(source));
    }

    /**
     * v values 2, 3 and 5 lie in 1.5 to 5.5 and are excluded; -99 in row 4 lies outside, so rows
     * 1, 4 and 6 remain.
     */
    public void testContinuousFilteringExclude() throws Exception {
        Domain domain = Domain.makeUserDomain(num1, new FormatBuilder(Locale.US), null);
        source.addFilter(domain, "v", true, "id");
        assertEquals(new double[]{1d, 4d, 6d}, getDoubles(source));
    }

    /**
     * Keeps rows 2, 3 and 5, whose v lies in the range.
     */
    public void testContinuousFilteringInclude() throws Exception {
        Domain domain = Domain.makeUserDomain(num1, new FormatBuilder(Locale.US), null);
        source.addFilter(domain, "v", false, "id");
        assertEquals(new double[]{2d, 3d, 5d}, getDoubles(source));
    }

    /**
     * Row numbers 2 to 5 lie in the range and are dropped.
     */
    public void testContinuousIndexFilteringExclude() throws Exception {
        Domain domain = Domain.makeUserDomain(num1, new FormatBuilder(Locale.US), null);
        source.addFilter(domain, null, true, "id");
        assertEquals(new double[]{1d, 6d}, getDoubles(source));
    }

    /**
     * Row numbers 2 to 5 lie in the range and are kept.
     */
    public void testContinuousIndexFilteringInclude() throws Exception {
        Domain domain = Domain.makeUserDomain(num1, new FormatBuilder(Locale.US), null);
        source.addFilter(domain, null, false, "id");
        assertEquals(new double[]{2d, 3d, 4d, 5d}, getDoubles(source));
    }

    /**
     * getDescribables runs before any read, so it finds the staged filter under the id "id".
     */
    public void testDescribable() throws Exception {
        Domain domain = Domain.makeUserDomain(num1, new FormatBuilder(Locale.US), null);
        source.addFilter(domain, "u", false, "id");
        Map<String,FilteredSource.Filter> describables = source.getDescribables();
        FilteredSource.Filter filter = describables.get("id");
    }

    /**
     * Built in setUp with no filters staged.
     */
    protected FilteredSource source;
    protected CategoricalDomainSpecification catBCD;
    private CategoricalDomainSpecification catDE;
    private IntervalDomainSpecification num1;
    private CategoricalDomainSpecification cat34;

    protected void setUp() throws Exception {
        // Column w equals row position, so expected results list positions; u is null in row 3 and
        // v is -99 in row 4.
        String[] strings = new String[]{"a", "b", null, "d", "e", "f"};
        int[] ints = new int[]{1, 2, 3, -99, 5, 6};
        double[] doubles = new double[]{1, 2, 3, 4, 5, 6};
        EmbeddedSource baseSource = new EmbeddedSource("base", new String[]{"u", "v", "w"},
                new Object[]{strings, ints, doubles});
        this.source = new FilteredSource(baseSource);
        catBCD = new CategoricalDomainSpecification();
        catBCD.addDomainCategory(new FixedCategorySpecification(new String[]{"b", "c", "d"}));
        cat34 = new CategoricalDomainSpecification();
        // Kept as strings; they become row numbers only in filters without a column.
        cat34.addDomainCategory(new FixedCategorySpecification(new String[]{"4", "3"}));
        catDE = new CategoricalDomainSpecification();
        catDE.addDomainCategory(new FixedCategorySpecification(new String[]{"d", "e"}));
        // Serves both as a value range for v and as a row-number range, where it covers rows 2 to
        // 5.
        num1 = new IntervalDomainSpecification(1.5, 5.5);
    }

    /**
     * Sized by size, which also activates the staged filters, then filled by iterating with only w
     * requested; FilteredSource adds the filter columns itself.
     */
    private double[] getDoubles(FilteredSource source) throws VisualizationException {
        double[] result = new double[source.size()];
        int index = 0;
        for (Iterator it = source.iterator(Collections.singleton("w")); it.hasNext();) {
            Row row = (Row) it.next();
            result[index++] = row.getDouble("w");
        }
        return result;
    }
}
