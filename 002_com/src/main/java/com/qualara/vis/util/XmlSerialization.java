package com.qualara.vis.util;

import com.qualara.vis.exception.ValidationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.exception.VisualizationParseException;
import com.qualara.vis.exception.VisualizationParserConfigurationException;
import com.qualara.vis.exception.VisualizationSystemException;
import com.qualara.vis.specification.SpecificationPersistance;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class that contains convenience methods for DOM/XML operations.
 * <p>
 * This class provides utility methods for DOM manipulation, specifically for serialization and
 * deserialization of the document to and from streams and strings.
 *
 */
public class XmlSerialization {

	private final static String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	private final static String SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	private final static String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	/**
	 * This takes the first quoted value after encoding= anywhere in the input, not only in the XML
	 * declaration.
	 */
	private final static Pattern ENCODING_PATTERN = Pattern.compile("encoding=\"([^\"]+)\"");
	
	private final DocumentBuilder builder;
	
	/** We re-use the SAX builder, since creating parser factories is expensive */
	private final SAXParserFactory saxParserFactory;
	
	public XmlSerialization() {
		try {
			// Need to register the saxParserFactory.
			saxParserFactory = SAXParserFactory.newInstance();
			saxParserFactory.setNamespaceAware(true);
			// The factory is set to validate, and validate() then adds the W3C schema language on
			// each parser. This SAX factory is used only by validate(); the DOM builder never
			// validates.
			saxParserFactory.setValidating(true);
			// Do not resolve external entities from parsed documents.
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
			// Need to register the builderFactory.
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			// A single DocumentBuilder is shared by every call on this instance. DocumentBuilder
			// is not thread-safe, so one instance must not parse from several threads at once.
			builder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException("Internal parser configuration error", e);
		} catch (SAXException e) {
			throw new RuntimeException("Internal parser configuration error", e);
		} catch (FactoryConfigurationError e) {
			throw new RuntimeException("Internal parser factory configuration error", e);
		}
	}
	
	public Document makeDocument() {
		return builder.newDocument();
	}
	
	/**
	 * Parses the XML contents of the <code>InputStream</code> and returns it as a
	 * <code>Document</code>.
	 * 
	 * @param stream the source to parse
	 * @return a representation of the <code>stream</code> contents as a <code>Document</code>
	 * @throws VisualizationException if an error occurs in the parse
	 */
	public Document parse(InputStream stream) throws VisualizationException {
		try {
			return parse(stream, false);
		} catch (ValidationException e) {
			// this should not occur, but we don't know that enough to not handle it
			throw new RuntimeException(
					"Validation exception occured when validation was not suppose to take place.", e);
		}
	}
	
	/**
	 * Parses the XML contents of the <code>String</code> and returns it as a
	 * <code>Document</code>.
	 * 
	 * @param string the source to parse
	 * @return a representation of the <code>string</code> contents as a <code>Document</code>
	 * @throws VisualizationException if an error occurs in the parse
	 */
	public Document parse(String string) throws VisualizationException {
		// The public parse methods always pass validate=false, so validate() runs only when a
		// caller calls it directly.
		return parse(new StringReader(string), false);
	}
	
	/**
	 * Parses the XML contents of the <code>Reader</code> and returns it as a <code>Document</code>.
	 * 
	 * @param reader the source to parse
	 * @return a representation of the <code>reader</code> contents as a <code>Document</code>
	 * @throws VisualizationException if an error occurs in the parse
	 */
	public Document parse(Reader reader) throws VisualizationException {
		try {
			return parse(reader, false);
		} catch (ValidationException e) {
			// this should not occur, but we don't know that enough to not handle it
			throw new RuntimeException(
					"ValidationException occurred when no validation should have been done", e);
		}
	}
	
	/**
	 * A private utility method for <code>parse</code>.
	 * 
	 * @param stream the source to parse
	 * @param validate whether or not to validate XML
	 * @return a representation of the <code>stream</code> contents as a <code>Document</code>
	 * @throws VisualizationException if an error occurs in the parse
	 */
	private Document parse(InputStream stream, boolean validate) throws VisualizationException {
		return parse(new InputSource(stream), validate);
	}
	
	/**
	 * A private utility method for <code>parse</code>.
	 * 
	 * @param reader the source to parse
	 * @param validate whether or not to validate XML
	 * @return a representation of the <code>reader</code> contents as a <code>Document</code>
	 * @throws VisualizationException if an error occurs in the parse
	 */
	private Document parse(Reader reader, boolean validate) throws VisualizationException {
		return parse(new InputSource(reader), validate);
	}
	
	/**
	 * A private utility method for <code>parse</code>, to parse a generic <code>InputSource</code>.
	 * 
	 * @param source the source to parse
	 * @param validate whether or not to validate XML
	 * @return a representation of the input source as a <code>Document</code>
	 * @throws ValidationException if schema validation error occurs
	 * @throws VisualizationIOException if an IO error occurs
	 * @throws VisualizationParseException if an error occurs in the parse
	 */
	private Document parse(InputSource source, boolean validate) throws ValidationException, VisualizationIOException,
			VisualizationParseException {
		if (validate) {
			try {
				// The source is consumed by validation before the builder parses it. With
				// validate=true a stream or reader would already be at its end, so no public path
				// uses that combination.
				validate(source);
			} catch(Exception e) {
				throw new ValidationException(e);
			}
		}

		try {
			return builder.parse(source);
		} catch (SAXException e) {
			throw new VisualizationParseException(e);
		} catch (IOException e) {
			throw new VisualizationIOException(e);
		}
	}
	
	/**
	 * @param source the <code>InputSource</code> to validate.
	 * @throws VisualizationIOException if an IO error occurs
	 * @throws VisualizationSystemException all other errors
	 * @throws ValidationException if a validation error occurs while validating the input. 
	 */
	private void validate(InputSource source) throws VisualizationSystemException, ValidationException {
		try {
			SAXParser saxParser = saxParserFactory.newSAXParser();

			// Need to tell the parser factory where the schema is.
			saxParser.setProperty(SCHEMA_LANGUAGE, W3C_XML_SCHEMA);

			// The handler resolves the vizml schemas from the class path.
			DefaultHandler handler = new VisMLHandler();
			// The schema language property must be set before parsing. Every SAX parse error
			// becomes a ValidationException below, because the handler rethrows recoverable errors
			// too.
			saxParser.parse(source, handler);
		} catch (SAXNotRecognizedException exception) {
			throw new VisualizationParserConfigurationException(exception);
		} catch (SAXNotSupportedException exception) {
			throw new VisualizationParserConfigurationException(exception);
		} catch (IOException exception) {
			throw new VisualizationIOException(exception);
		} catch (ParserConfigurationException exception) {
			throw new VisualizationParserConfigurationException(exception);
		} catch (SAXException exception) {
			throw new ValidationException(exception);
		}
	}

	/**
	 * Validates the given Chart XML snippet string.
	 * 
	 * @param chartXML The chart XML snippet string.
	 * 
	 * @throws VisualizationParserConfigurationException if the XML parser cannot be correctly configured
	 * @throws VisualizationIOException if an IO error occurs
	 * @throws ValidationException if schema validation error occurs
	 */
	public void validate(String chartXML) throws Exception {
		InputSource imgInput = new InputSource(new StringReader(chartXML));
		validate(imgInput);
	}
	
	/**
	 * Validates the given input stream.
	 * 
	 * @param input the stream to validate as ChartXML
	 * @throws VisualizationParserConfigurationException if the XML parser cannot be correctly configured
	 * @throws VisualizationIOException if an IO error occurs
	 * @throws ValidationException if schema validation error occurs
	 */
	public void validate(InputStream input) throws VisualizationSystemException,
			ValidationException {
		InputSource imgInput = new InputSource(input);
		validate(imgInput);
	}


	/**
	 * Write an XML spec out to a stream. Embed within an XML header tag.
	 * 
	 * @param specificationPersistance
	 *            the <code>SpecificationPersistance</code> to write out
	 * @param writer
	 *            a <code>Writer</code> for writing the XML to
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public void write(SpecificationPersistance specificationPersistance, Writer writer)
			throws IOException {
		Document document = builder.newDocument();
		specificationPersistance.makeInDocument(document);

		// Do a more rigorous write, so that quoted characters are
		// properly interpreted, and so that XML header is included.
		write(document, writer);
	}

	/**
	 * Write a DOM <code>Node</code> out to a <code>Writer</code>, ensuring
	 * that special characters are properly encoded. This can be used to
	 * transform DOM to XML.
	 * 
	 * <p>
	 * If a text node is the only child of its parent, its whitespace is
	 * quoted as well. Empty text nodes are never written out.
	 * 
	 * @param node
	 *            the node to write
	 * @param writer
	 *            where to put the output
	 * @throws IOException if the writer or stream container fails.
	 */
	public void write(Node node, Writer writer) throws IOException {
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE: {
			writeElement(writer, node);
		}
			break;
		case Node.TEXT_NODE:
			// Get the count of child nodes of node's parent.
			// If the only child node is the text node itself, we
			// quote its whitespace too.
			int siblingCount = node.getParentNode().getChildNodes()
					.getLength();
			writeQuotedText(writer, node.getNodeValue(),
					siblingCount == 1);
			break;
		// The comment text is written as-is, with no escaping, and a space is added inside each
		// delimiter.
		case Node.COMMENT_NODE:
			writer.write("<!-- ");
			writer.write(node.getNodeValue());
			writer.write(" -->");
			break;
		case Node.DOCUMENT_NODE:
			// write Document header, then the children
			writer.write(XML_HEADER);
			writeChildren(node, writer);
			break;
		// Other node types, such as CDATA and processing instructions, are dropped silently.
		default:
			break;
		}
	}
	
	/**
	 * Simple implementation to replace empty element with empty empty syntax if
	 * no children are present, otherwise put in start and end tags.
	 * 
	 * @param writer
	 *            the writer the write to
	 * @param node
	 *            DOM to be written out
	 * @throws IOException if the writer or stream container fails.
	 */
	private void writeElement(Writer writer, Node node) throws IOException {
		String elementName = node.getNodeName();

		writer.write("<" + elementName);

		NamedNodeMap nodeMap;
		int length;
		Node attrNode;
		String attrName;
		String attrValue;

		if (node.hasAttributes()) {
			nodeMap = node.getAttributes();
			length = nodeMap.getLength();
			for (int i = 0; i < length; i++) {
				attrNode = nodeMap.item(i);
				attrName = attrNode.getNodeName();
				attrValue = attrNode.getNodeValue();
				writer.write(" " + attrName + "=\"");
				// Attribute values always have their whitespace quoted, so newlines and tabs
				// inside them are kept.
				writeQuotedText(writer, attrValue, true);
				writer.write("\"");
			}
		}

		if (node.hasChildNodes()) {
			writer.write(">");
			// Write children
			writeChildren(node, writer);

			// Write closing tag
			writer.write("</" + elementName + ">");
		} else {
			// An element with no children is written as a self-closing tag, e.g. <a x="1"/>.
			writer.write("/>");
		}
	}

	private void writeChildren(Node node, Writer writer) throws IOException {
		NodeList children = node.getChildNodes();
		Node child;
		for (int i = 0; i < children.getLength(); i++) {
			child = children.item(i);
			write(child, writer);
		}
	}
	
	/**
	 * Returns the specified encoding for the given XML header snippet string.
	 * 
	 * @param stringIn
	 *            the header snippet to examine
	 * @return the specified encoding or null if not specified
	 */
	public static String determineEncoding(String stringIn) {
		Matcher matcher = ENCODING_PATTERN.matcher(stringIn);
		if ((matcher != null) && matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}

	/**
	 * Utility method to return a text node's value. Generally intended for XML
	 * tags such as <code>TITLE</code>, <code>SUBTITLE</code>, etc.
	 * 
	 * @param node
	 *            the Node containing the text node as a child.
	 * @return returns the concatenated values of the child text nodes, or an
	 *         empty string if there are none
	 */
	public static String getTextContent(Node node) {
		// Concatenate the values of all child text nodes.
		NodeList children = node.getChildNodes();
		Node child;
		StringWriter writer = new StringWriter();
		for (int j = 0; j < children.getLength(); j++) {
			child = children.item(j);
			if (child.getNodeType() == Node.TEXT_NODE) {
				writer.write(child.getNodeValue());
			}
		}
		return writer.getBuffer().toString();
	}
	
	public static String getDocumentHeader() {
		return XML_HEADER;
	}
	
	/**
	 * Resolves the vizml schemas from the class path and treats every error as fatal.
	 */
	private static class VisMLHandler extends DefaultHandler {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
			// An unknown system id resolves to empty content, so nothing outside the class path is read.
			InputStream schema = getSchema(systemId);
			if (schema == null)
				return new InputSource(new StringReader(""));
			
			return new InputSource(schema);
		}

		@Override
		public void error(SAXParseException e) throws SAXException {
			// Any error makes the document invalid.
			throw e;
		}
	}

	/**
	 * Get the XML schema for a specific XML URI.
	 * @return The schema InputStream(null if not defined).
	 */
	public static InputStream getSchema(String systemId) {
		// The tests are suffix matches: any system id ending in a known schema name maps to the
		// bundled copy, whatever path or host comes before it. "xml.xsd" is tested last so the
		// vizml names are matched first.
		if ((systemId != null) && systemId.endsWith("vizml-2.4.xsd"))
			return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-2.4.xsd");
		else if ((systemId != null) && systemId.endsWith("vizml-2.3.xsd"))
			return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-2.3.xsd");
		else if ((systemId != null) && systemId.endsWith("vizml-2.2.xsd"))
			return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-2.2.xsd");
		else if ((systemId != null) && systemId.endsWith("vizml-2.1.xsd"))
			return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-2.1.xsd");
		else if ((systemId != null) && systemId.endsWith("vizml-2.0.xsd"))
			return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-2.0.xsd");
		else if ((systemId != null) && systemId.endsWith("vizml-1.4.xsd"))
			return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-1.4.xsd");
		else if ((systemId != null) && systemId.endsWith("vizml-1.3.xsd"))
			return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-1.3.xsd");
		else if ((systemId != null) && systemId.endsWith("xml.xsd"))
			return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/xml.xsd");
		else {
			Log.severe("XmlSerialization.ChartXMLHandler", "resolveEntity",
					"Could not resolve entity systemID=" + systemId);
			return null;
		}
	}
	
	/**
	 * Each special character found splits the text and both halves are quoted again, so the
	 * recursion depth grows with the number of special characters. Example: "a<b&c" is written as
	 * "a&lt;b&amp;c".
	 */
	private static void writeQuotedText(Writer writer, String text, boolean needWhiteSpaceQuoting) throws IOException {
		if ((text == null) || (text.length() == 0))
			return;
		
		if (writeQuotingChararcter(text, writer, '<', "&lt;", needWhiteSpaceQuoting))
			return;
		
		if (writeQuotingChararcter(text, writer, '>', "&gt;", needWhiteSpaceQuoting))
			return;
		
		if (writeQuotingChararcter(text, writer, '&', "&amp;", needWhiteSpaceQuoting))
			return;
		
		if (writeQuotingChararcter(text, writer, '"', "&quot;", needWhiteSpaceQuoting))
			return;
		
		if (writeQuotingChararcter(text, writer, '\'', "&apos;", needWhiteSpaceQuoting))
			return;
		
		if (needWhiteSpaceQuoting)
		{
			// "\r\n" is tested before '\n' so a CRLF pair becomes one &#10;. A bare '\r' is never
			// quoted and is written as-is.
			if (writeQuotingChararcter(text, writer, "\r\n", "&#10;", needWhiteSpaceQuoting))
				return;
			
			if (writeQuotingChararcter(text, writer, '\n', "&#10;", needWhiteSpaceQuoting))
				return;
			
			if (writeQuotingChararcter(text, writer, '\t', "&#9;", needWhiteSpaceQuoting))
				return;
		}
		
		writer.write(text);
	}

	private static boolean writeQuotingChararcter(String text, Writer writer, char ch, String quoteString,
			boolean needWhiteSpaceQuoting) throws IOException {
		int index = text.indexOf(ch);
		if (index >= 0) {
			// The character was found in the input string.
			writeQuotedText(writer, text.substring(0, index), needWhiteSpaceQuoting);
			writer.write(quoteString);
			writeQuotedText(writer, text.substring(index + 1), needWhiteSpaceQuoting);
			return true;
		}
		return false;
	}

	private static boolean writeQuotingChararcter(String text, Writer writer, String chars, String quoteString,
			boolean needWhiteSpaceQuoting) throws IOException {
		int index = text.indexOf(chars);
		if (index >= 0) {
			// The character sequence was found in the input string.
			writeQuotedText(writer, text.substring(0, index), needWhiteSpaceQuoting);
			writer.write(quoteString);
			writeQuotedText(writer, text.substring(index + chars.length()), needWhiteSpaceQuoting);
			return true;
		}
		return false;
	}
}
