package com.qualara.vis.support.xml;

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
		// The stylesheet instruction sits before the root element, so the text must keep content
		// outside the document element as well.
		assertTrue(text, text.contains("<?xml-stylesheet href=\"a.xsl\"?>"));
		assertTrue(text, text.contains("<b><![CDATA[x<y]]></b>"));
	}
}
