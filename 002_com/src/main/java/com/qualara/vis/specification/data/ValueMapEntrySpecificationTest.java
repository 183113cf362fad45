package com.qualara.vis.specification.data;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

public class ValueMapEntrySpecificationTest extends TestCase {

	/**
	 * Test of XML serialization.
	 * @throws Exception
	 */
	public void testSerialization() throws Exception {
		// create a visualization specification
		VisualizationSpecification visSpec = new VisualizationSpecification();

		// add a data source
		DataSpecification dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);
		visSpec.addData(dataSpec);

		// add a source variable to the visualization
		VariableSpecification sourceVariable = new SourceVariableSpecification("POP_1986", dataSpec, false);
		visSpec.addVariable(sourceVariable);

		// add value maps to a derived variable added to the
		// visualization
		DerivedVariableSpecification derivedVar = new DerivedVariableSpecification("map(" + sourceVariable.getId() + ")", true);
		// The two maps are inverses of each other on A and D, and both must be written and read
		// back for the check to pass.
		ValueMapEntrySpecification vms1 = new ValueMapEntrySpecification(new String[] { "A", "B", "C" }, "D");
		ValueMapEntrySpecification vms2 = new ValueMapEntrySpecification(new String[] { "D", "E", "F" }, "A");

		derivedVar.addValueMap(vms1);
		derivedVar.addValueMap(vms2);
		visSpec.addVariable(derivedVar);

		// add a frame to the visualization specification
		GraphSpecification graph = new GraphSpecification();
		visSpec.addFrame(graph);

		// add an element to the frame
		PointSpecification element = new PointSpecification();
		element.setX(sourceVariable);
		graph.addElement(element);

		// check it is valid
		visSpec.checkValid();

		// convert the visualization specification to a string
		StringWriter writer = new StringWriter();
		visSpec.writeXml(writer);
		String xmlString = writer.getBuffer().toString();

		// create a visualization specification from the string
		InputStream in = new ByteArrayInputStream(xmlString.getBytes());

		// Validate the XML
		new XmlSerialization().validate(xmlString);

		VisualizationSpecification spec2 = new VisualizationSpecification(in);

		// check to see if the two specifications are the same
		assertTrue(visSpec.equivalent(spec2));
	}

}
