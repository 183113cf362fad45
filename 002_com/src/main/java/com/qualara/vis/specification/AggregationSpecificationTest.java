/*
 * Builds a small visualization specification with one point element whose y variable carries an
 * aggregation child, then checks that it survives an XML round trip. The spec is checked, written
 * to a string, parsed into a DOM document, validated as XML and rebuilt into a second
 * specification that must be equivalent to the first.
 */
package com.qualara.vis.specification;

import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class AggregationSpecificationTest extends TestCase
{

	public void testSerialization() throws Exception
	{
		// Test a minimal chart with 2 variables
		VisualizationSpecification visSpec = new VisualizationSpecification();
		GraphSpecification gSpec = new GraphSpecification();
		visSpec.addFrame(gSpec);

		DelimitedFileSourceSpecification delimSource = new DelimitedFileSourceSpecification(
				"../data/ourworld.csv");
		SourceVariableSpecification sum = new SourceVariableSpecification(
				"POP_1983", delimSource, false);
		VariableSpecification varSpec = new SourceVariableSpecification(
				"BIRTH_RT", delimSource, true);

		// The aggregation takes the same POP_1983 variable object that also serves as the point's
		// x value.
		AggregationSpecification aggSpec = new AggregationSpecification(sum,
				"GOV", 0.4);
		varSpec.setAggregationChild(aggSpec);

		PointSpecification pointSpec = new PointSpecification();
		pointSpec.setX(sum);
		pointSpec.setY(varSpec);

		gSpec.addElement(pointSpec);

		visSpec.checkValid();

		StringWriter writer = new StringWriter();
		XmlSerialization xmlSerialization = new XmlSerialization();
		xmlSerialization.write(visSpec, writer);
		String xml = writer.toString();
		Document document = xmlSerialization.parse(new ByteArrayInputStream(xml
				.getBytes()));
		new XmlSerialization().validate(xml);
		VisualizationSpecification visSpec2 = new VisualizationSpecification(
				document);
		// Equivalence is checked rather than identity, because visSpec2 is a new object tree built
		// from the parsed document.
		assertTrue(visSpec.equivalent(visSpec2));
	}

}
