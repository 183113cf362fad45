/*
 * Validates VizML with XmlSerialization in three cases. Hand-written documents for three schema
 * versions must pass. A specification built in code must be written with the expected format
 * element and pass checkValid. An element from a foreign namespace must throw ValidationException.
 * The vizml helper wraps the content in a root element that carries the version and a
 * schemaLocation for that version's schema.
 */
package com.qualara.vis.util;

import static org.junit.Assert.assertTrue;

import com.qualara.vis.exception.ValidationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;

import java.io.StringWriter;

import org.junit.Test;

public class XmlSerializationValidationTest {

	private static String vizml(String version, String content) {
		// The version appears twice, in the version attribute and in the schema file name, so each
		// pass of the loop in the first test names a different schema.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<visualization version=\"" + version + "\" xmlns=\"http://xml.qualara.com/visualization\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
			+ " xsi:schemaLocation=\"http://xml.qualara.com/visualization"
			+ " http://xml.qualara.com/visualization/vizml-" + version + ".xsd\">"
			+ content + "</visualization>";
	}

	@Test
	public void vizmlOfEachVersionValidatesAgainstTheBundledSchemas() throws Exception {
		// Each schema version has to accept the leading comment, the cellStyle reference to style
		// s and the embedded source.
		String content = "<!-- Size --><graph cellStyle=\"s\"><interval><x variable=\"a\"/></interval></graph>"
			+ "<embeddedSource id=\"e\"><names>a;b</names><row>1;2</row></embeddedSource>"
			+ "<style id=\"s\" color=\"red\"/>";
		for (String version : new String[] {"2.7", "2.4", "1.3"}) {
			new XmlSerialization().validate(vizml(version, content));
		}
	}

	@Test
	public void writtenVizmlWithAPlainFormatValidates() throws Exception {
		VisualizationSpecification visSpec = new VisualizationSpecification();
		GraphSpecification graph = new GraphSpecification();
		visSpec.addFrame(graph);
		CoordinatesSpecification coordinates = new CoordinatesSpecification(2, false);
		graph.addCoordinates(coordinates);
		FormatSpecification format = new FormatSpecification();
		format.setBaseFormat(DateTimeType.ELAPSEDTIME);
		// The base format and tryStringsAsNumbers are the only settings made. The check below
		// expects both attributes, in this order, right after the format element's name.
		format.setTryStringsAsNumbers(Boolean.FALSE);
		VariableSpecification variable = new SourceVariableSpecification("a", new DelimitedFileSourceSpecification("a.csv"), false);
		variable.setDisplayFormatChild(format);
		DomainSpecification domain = new IntervalDomainSpecification();
		domain.addVariableReference(variable);
		// The variable is never added to visSpec directly; the domain on the first dimension is
		// its only link to the graph.
		coordinates.getDimensionSpecifications()[0].setDomain(domain);

		StringWriter xml = new StringWriter();
		new XmlSerialization().write(visSpec, xml);
		assertTrue(xml.toString().contains("<format baseFormat=\"elapsedTime\" tryStringsAsNumbers=\"false\""));
		visSpec.checkValid();
	}

	@Test(expected = ValidationException.class)
	public void elementsOutsideVizmlFailValidation() throws Exception {
		new XmlSerialization().validate(vizml("2.7", "<x:chart xmlns:x=\"urn:other\"/>"));
	}
}
