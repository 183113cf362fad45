/*
 * Round-trips a reshape source, whose base is a delimited-file source, through XML. It requires
 * the written text to validate and to parse back into an equivalent VisualizationSpecification.
 */
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.StringReader;
import java.io.StringWriter;

public class ReshapeSourceSpecificationTest extends
		DataSpecificationAbstractTest {

	@Override
	protected DataSpecification makeDataSpecification() {
		// An empty instance with no base and no input or output names.
		return new ReshapeSourceSpecification();
	}
	
	/**
	 * Test serialization ...
	 */
	public void testSerialization() throws Exception {
		ReshapeSourceSpecification spec = new ReshapeSourceSpecification();
		spec.setInput(new String[]{"a", "b"});
		spec.setOutput(new String[]{"v", "w"});
		spec.setFilterToMissing(Boolean.TRUE);
		spec.setBase(new DelimitedFileSourceSpecification("abc.csv"));
		
		VisualizationSpecification visSpec = new VisualizationSpecification();
		visSpec.addData(spec);
		
		StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
		xmlSerialization.write(visSpec, writer);
		
		// Reread the Specification 
		String xml = writer.toString();
		xmlSerialization.validate(xml);
		// Parses the same string that was just validated, so validation and parsing see identical
		// XML.
		VisualizationSpecification visSpec2 = new VisualizationSpecification(new StringReader(xml));
		assertTrue(visSpec2.equivalent(visSpec));
		
		
	}
}
