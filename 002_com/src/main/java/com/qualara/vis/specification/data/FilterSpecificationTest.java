package com.qualara.vis.specification.data;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

/**
 * A test class for FilterSpecification.
 *
 */
public class FilterSpecificationTest extends TestCase {

    /**
     * Recreated in setUp before every test, always with source name "foo".
     */
    private FilterSpecification filter;

    /**
     * Runs before each test is run, setting up our member FilterSpecification.
     *
     * @throws Exception
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        filter = new FilterSpecification();
        filter.setSourceName("foo");
    }

    /**
     * Tests whether a FilterSpecification handles interval-based domains
     * properly.  After configuring the variable, it tests to make sure it can
     * serialize to and from XML, then ensures the FilterSpecification properly
     * returns the values passed in to its setters.
     *
     * @throws Exception
     */
    public void testIntervalFilter() throws Exception {
        IntervalDomainSpecification domain = new IntervalDomainSpecification();
        RangeSpecification interval = new RangeSpecification(new DataValue(5.0), new DataValue(10.0));
        domain.addDomainInterval(interval);
        filter.setDomain(domain);
        filter.setExclude(Boolean.FALSE);
        // The serialization check runs before the getter asserts, so these also confirm that
        // writing did not change the filter.
        assertSerializationWorks(filter);
        assertEquals("foo", filter.getSourceName());
        assertTrue(domain.equivalent(filter.getDomain()));
        assertEquals(Boolean.FALSE, filter.getExclude());
    }

    /**
     * Tests a filter to filter on
     *
     * @throws Exception not expected
     */
    public void testFilterForCases() throws Exception {
    	CategoricalDomainSpecification domain = new CategoricalDomainSpecification();
    	FixedCategorySpecification category = new FixedCategorySpecification();
    	category.setCategories(new String[]{"A"});
    	domain.addDomainCategory(category);
    	// Filtering for cases doesn't need a source name
    	FilterSpecification casesFilter = new FilterSpecification();
        casesFilter.setDomain(domain);
        casesFilter.setExclude(Boolean.TRUE);
        assertSerializationWorks(casesFilter);
        assertNull(casesFilter.getSourceName());
        assertEquals(Boolean.TRUE, casesFilter.getExclude());
    }


    /**
     * Tests whether a FilterSpecification handles category-based domains
     * properly.  After configuring the variable, it tests to make sure it can
     * serialize to and from XML, then ensures the FilterSpecification properly
     * returns the values passed in to its setters.
     *
     * @throws Exception
     */
    public void testCategoricalFilter() throws Exception {
        CategoricalDomainSpecification domain = new CategoricalDomainSpecification();
        FixedCategorySpecification category = new FixedCategorySpecification();
        category.setCategories(new String[] {"A"});
        domain.addDomainCategory(category);
        filter.setDomain(domain);
        filter.setExclude(Boolean.TRUE);
        assertSerializationWorks(filter);
        assertEquals("foo", filter.getSourceName());
        assertTrue(domain.equivalent(filter.getDomain()));
        assertEquals(Boolean.TRUE, filter.getExclude());
    }

    /**
     * Tests whether a FilterSpecification handles StringFormatSpecifications
     * which contain relabels, properly.
     *
     * @throws Exception
     */
    public void testRelabelFilter() throws Exception {
        CategoricalDomainSpecification domain = new CategoricalDomainSpecification();
        FixedCategorySpecification category = new FixedCategorySpecification();
        category.setCategories(new String[] {"U", "D"});
        domain.addDomainCategory(category);
        filter.setDomain(domain);

        // This format specification is never attached to the filter, so the serialization below
        // covers only the two-category domain.
        StringFormatSpecification formatSpec = new StringFormatSpecification();
        formatSpec.addRelabeling(new RelabelSpecification("U", "undeveloped"));
        formatSpec.addRelabeling(new RelabelSpecification("D", "developed"));
        assertSerializationWorks(filter);
    }

    private static void assertSerializationWorks(FilterSpecification filter)
            throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        // A filter must belong to a data specification, and that to a visualization, before it can
        // be written.
        DataSpecification source = new UserSourceSpecification();
        source.addFilter(filter);
        visSpec.addData(source);
        // Validity is checked before writing so a bad spec fails here rather than in the XML
        // schema check.
        visSpec.checkValid();
        StringWriter writer = new StringWriter();
        final XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        String xml = writer.toString();
        // Parsed to a DOM document first; the equivalent spec is then built from that document,
        // not from the raw stream.
        Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        new XmlSerialization().validate(xml);
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
    }
}
