/*
 * Runs the shared DataSpecification tests on a DatabaseSourceSpecification and adds an XML round
 * trip. A source with connection attributes and the inherited filter-to-missing flag is placed in
 * a VisualizationSpecification, written to XML, validated, read back, and checked for equivalence
 * and attribute by attribute.
 */
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

public class DatabaseSourceSpecificationTest extends DataSpecificationAbstractTest
{
    protected DataSpecification makeDataSpecification()
    {
        return new DatabaseSourceSpecification();
    }

    public void testSerialization () throws Exception
    {
        DatabaseSourceSpecification sourceSpec = new DatabaseSourceSpecification();
        sourceSpec.setUrl("url");
        sourceSpec.setUser("foo");
        sourceSpec.setPassword("bar");
        sourceSpec.setDriver("driver");
        sourceSpec.setFilterToMissing(Boolean.TRUE);
        
        VisualizationSpecification spec = new VisualizationSpecification();
        spec.addData(sourceSpec);
        
        // The XML is written once into a StringWriter and its bytes are wrapped as a stream, so
        // the reader parses exactly what writeXml produced. getBytes uses the platform default
        // charset for that conversion.
        StringWriter writer = new StringWriter();
        spec.writeXml(writer);
        InputStream in = new ByteArrayInputStream(writer.getBuffer().toString().getBytes());
        // A separate string form is produced only so that XmlSerialization can validate it; the
        // stream above is what gets read back.
        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(spec);
        new XmlSerialization().validate(xml);
        
        VisualizationSpecification spec2 = new VisualizationSpecification(in);
        assertTrue(spec.equivalent(spec2));
        // The cast checks that reading the XML recreates the concrete database source type, not
        // only a generic DataSpecification.
        DatabaseSourceSpecification sourceSpecification = (DatabaseSourceSpecification)spec2.getDataSpecifications()[0];
        assertEquals(sourceSpecification.getFilterToMissing(), Boolean.TRUE);
        assertEquals(sourceSpecification.getUrl(), "url");
        assertEquals(sourceSpecification.getUser(), "foo");
        assertEquals(sourceSpecification.getPassword(), "bar");
        assertEquals(sourceSpecification.getDriver(), "driver");
    }

}
