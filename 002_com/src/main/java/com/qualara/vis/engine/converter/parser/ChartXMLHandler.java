/*
 * Builds the ChartItem tree from SAX events, keeping a stack of open items whose top is the parent
 * of the next element and the receiver of text. The row and dataValue elements become no items:
 * they go to the enclosing item, cast to SourceChartItem, so they must sit inside a source
 * element. Recoverable parse errors are rethrown, which ends the parse.
 */
package com.qualara.vis.engine.converter.parser;

import com.qualara.vis.util.Log;

import java.io.StringReader;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX/xml DOM builder
 */

class ChartXMLHandler extends DefaultHandler {

	// ChartItem GLOBAL variables
	private Stack processing = new Stack();
	private ChartItem root = null; // Returned to the generator

	public ChartItem getRoot() {
		return root;
	}

	/* For forcing the validating parser to not go to the web */
	public InputSource resolveEntity(String publicId, String systemId) throws org.xml.sax.SAXException {

		// Prevent net accesses for the ChartXML DTD.
		if ("-//SPSS//DTD ChartXML 2.0//EN".equals(publicId)) {
			// An empty DTD means nothing is fetched for this public id; null lets other entities
			// resolve as usual.
			return new InputSource(new StringReader(""));
		}
		return null;
	}

	public void startElement(String uri, String localName, String qName, Attributes attr) {
		ChartItem current = getCurrentItem();

		if (qName.equals("row") || qName.equals("dataValue")) {
			((SourceChartItem) current).startElement(qName, attr);
		} else {
			ChartItem fresh = makeChartItem(qName, current);
			// The stack is empty only for the first element, which becomes the root.
			if (current == null) {
				root = fresh;
			}

			// The item is already attached to its parent by its constructor, so attributes land on
			// a live tree node.
			for (int i = 0; i < attr.getLength(); i++) {
				fresh.setAttribute(attr.getQName(i), attr.getValue(i));
			}

			processing.push(fresh);
		}
	}

	private static ChartItem makeChartItem(String qName, ChartItem parent) {
		Log.finest("ChartXMLHandler", "makeChartItem", qName);
		if (qName.equals("source")) {
			return new SourceChartItem(qName, parent);
		} else {
			return new ChartItem(qName, parent);
		}
	}

	public void endElement(String uri, String localName, String qName) {
		ChartItem current = getCurrentItem();
		if (qName.equals("row") || qName.equals("dataValue")) {
			((SourceChartItem) current).endElement(qName);
		} else {
			// Matches the push in startElement; row and dataValue never pushed anything.
			processing.pop();
		}
	}

	public void characters(char[] ch, int start, int length) {
		// Within source rows, the SourceChartItem override buffers this text for the current
		// dataValue.
		getCurrentItem().addContent(ch, start, length);
	}

	public void error(SAXParseException e) throws SAXException {
		throw e;
	}

	private ChartItem getCurrentItem() {
		return (processing.isEmpty()) ? null : ((ChartItem) processing.peek());
	}
}
