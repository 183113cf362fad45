package com.qualara.vis.util;

import com.qualara.vis.exception.ValidationException;

import org.junit.Test;

public class XmlSerializationTest {

	private static String vizml(String version, String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<visualization version=\"" + version + "\" xmlns=\"http://xml.qualara.com/visualization\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
			+ " xsi:schemaLocation=\"http://xml.qualara.com/visualization"
			+ " http://xml.qualara.com/visualization/vizml-" + version + ".xsd\">"
			+ content + "</visualization>";
	}

	@Test
	public void vizmlOfEachVersionValidatesAgainstTheBundledSchemas() throws Exception {
		String content = "<!-- Size --><graph cellStyle=\"s\"><interval><x variable=\"a\"/></interval></graph>"
			+ "<embeddedSource id=\"e\"><names>a;b</names><row>1;2</row></embeddedSource>"
			+ "<style id=\"s\" color=\"red\"/>";
		for (String version : new String[] {"2.7", "2.4", "1.3"}) {
			new XmlSerialization().validate(vizml(version, content));
		}
	}

	@Test(expected = ValidationException.class)
	public void elementsOutsideVizmlFailValidation() throws Exception {
		new XmlSerialization().validate(vizml("2.7", "<x:chart xmlns:x=\"urn:other\"/>"));
	}
}
