/*
 * Runs the shared DataSpecification tests on a DelimitedFileSourceSpecification and adds an XML
 * round trip. A source with delimiter, path, header flag and filter-to-missing flag is written,
 * validated, read back, and compared value by value.
 */
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

public class DelimitedFileSourceSpecificationTest extends DataSpecificationAbstractTest {

	protected DataSpecification makeDataSpecification() {
		return new DelimitedFileSourceSpecification();
	}
	
	public void testSerialization() throws Exception{
		DelimitedFileSourceSpecification sourceSpec = new DelimitedFileSourceSpecification();
		sourceSpec.setDelimiter(",");
		sourceSpec.setFilePath("fooBar");
		// FALSE is set explicitly so the round trip shows that a false header flag comes back as
		// FALSE and not as an unset null.
		sourceSpec.setFirstRowHasVars(Boolean.FALSE);
		sourceSpec.setFilterToMissing(Boolean.TRUE);
		
		VisualizationSpecification spec = new VisualizationSpecification();
		spec.addData(sourceSpec);
		
		StringWriter writer = new StringWriter();
		spec.writeXml(writer);
		// The bytes written by writeXml are wrapped as the input for the second specification, so
		// parsing sees exactly that output.
		InputStream in = new ByteArrayInputStream(writer.getBuffer().toString().getBytes());
		String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(spec);
		new XmlSerialization().validate(xml);
		
		VisualizationSpecification spec2 = new VisualizationSpecification(in);
		assertTrue(spec.equivalent(spec2));
		// The cast checks that reading restores the concrete delimited-file source type, with its
		// own getters available.
		DelimitedFileSourceSpecification sourceSpecification = (DelimitedFileSourceSpecification)spec2.getDataSpecifications()[0];
		assertEquals(sourceSpecification.getFilterToMissing(), Boolean.TRUE);
		assertEquals(sourceSpecification.getDelimiter(), ",");
		assertEquals(sourceSpecification.getFilePath(), "fooBar");
		assertEquals(sourceSpecification.getFirstRowHasVars(), Boolean.FALSE);
	}

}
