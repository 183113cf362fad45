/*
 * Tests the URL-backed data source. The inherited cases use an empty instance, while
 * testSerialization round-trips a source with a URL, the filter-to-missing flag and the pairwise
 * missing-data type through XML and checks each value on the copy it reads back.
 */
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;

/**
 * A test class for StreamingSourceSpecification.
 *
 */
public class StreamingSourceSpecificationTest extends DataSpecificationAbstractTest {

    /**
     * Makes the configured DataSpecification that will be tested.
     *
     * @return an empty instance of the Specification
     */
    @Override
    protected DataSpecification makeDataSpecification() {
        // An empty instance with no url attribute set.
        return new StreamingSourceSpecification();
    }

    /**
     * Test the basic serialization
     *
     * @throws Exception stuff
     */
    public void testSerialization() throws Exception {
        // The query string puts '?' and '=' into the stored url attribute, which must come back
        // unchanged.
        StreamingSourceSpecification sourceSpec = new StreamingSourceSpecification(new URL("http://www.google.com/ig?hl=en"));
        sourceSpec.setFilterToMissing(Boolean.TRUE);
        sourceSpec.setMissingDataType(MissingDataType.PAIRWISE);

        VisualizationSpecification spec = new VisualizationSpecification();
        spec.addData(sourceSpec);

        StringWriter writer = new StringWriter();
        spec.writeXml(writer);
        // spec2 is parsed from these bytes of the writeXml output; the validated string comes from
        // a separate conversion.
        InputStream in = new ByteArrayInputStream(writer.getBuffer().toString().getBytes());

        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(spec);
        new XmlSerialization().validate(xml); // Checking to see if it validates
        VisualizationSpecification spec2 = new VisualizationSpecification(in);
        assertTrue(spec.equivalent(spec2));

        StreamingSourceSpecification sourceSpecification = (StreamingSourceSpecification) spec2.getDataSpecifications()[0];
        assertEquals(sourceSpecification.getFilterToMissing(), Boolean.TRUE);
        assertEquals(sourceSpecification.getMissingDataType(), MissingDataType.PAIRWISE);
        // getURL rebuilds a URL from the stored string, and URL.equals compares hosts by resolving
        // them, so this check can involve a name lookup.
        assertEquals(sourceSpecification.getURL(), new URL("http://www.google.com/ig?hl=en"));
    }
}
