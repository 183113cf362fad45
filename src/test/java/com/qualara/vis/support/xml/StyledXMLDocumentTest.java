package com.qualara.vis.support.xml;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;

public class StyledXMLDocumentTest {

	/**
	 * XML with a CDATA section and a stylesheet directive is shown, not rejected.
	 */
	@Test
	public void showsCdataAndProcessingInstructions() throws Exception {
		StyledXMLDocument doc = new StyledXMLDocument();
		doc.setXML(new StringReader("<?xml-stylesheet href=\"a.xsl\"?><a><b><![CDATA[x<y]]></b></a>"));
		String text = doc.getText(0, doc.getLength());
		assertTrue(text, text.contains("<?xml-stylesheet href=\"a.xsl\"?>"));
		assertTrue(text, text.contains("<b><![CDATA[x<y]]></b>"));
	}

	/**
	 * An element template is asked for as soon as the schema reports ready.
	 */
	@Test(timeout = 20000)
	public void givesATemplateOnceReady() {
		SchemaInfo schema = new SchemaInfo();
		while (!schema.isReady())
			Thread.yield();
		assertNotNull(schema.getElementTemplate("visualization"));
	}
}
