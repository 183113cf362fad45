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
 * This class provides an API for serializing and deserializing XML.
 */
public class XmlSerialization
{
    /**
     * Emitted first when a whole Document is written, and returned by getDocumentHeader.
     */
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    private static final String SCHEMA_LANGUAGE =
            "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
    private static final String W3C_XML_SCHEMA =
            "http://www.w3.org/2001/XMLSchema";

    /**
     * Matches the first encoding="..." anywhere in the string, not only in the XML declaration.
     */
    private static final Pattern ENCODING_PATTERN = Pattern.compile("encoding=\"([^\"]+)\"");

    /**
     * Created once in the constructor and shared by every parse and write call. A DocumentBuilder
     * is not thread-safe, so one instance should not be used concurrently.
     */
    private final DocumentBuilder builder;
    private final SAXParserFactory saxParserFactory;

    /**
     * The standard constructor for this class.
     * <p/>
     * The state held by this object is only the parser configurations, which don't change.  Thus
     * this object can be created at the start of a session and reused throughout.
     */
    public XmlSerialization()
    {
        try
        {
            saxParserFactory = SAXParserFactory.newInstance();
            // Validation needs namespace awareness so that schema-located elements resolve.
            // Validating plus the schema language set in validate() selects XML Schema rather than
            // DTD checking.
            saxParserFactory.setNamespaceAware(true);
            saxParserFactory.setValidating(true);
            // External entities are turned off on both factories. Schemas are still supplied
            // through VisMLHandler.resolveEntity.
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities in parsed documents
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder = documentBuilderFactory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            // Configuration failures mean the runtime parser lacks a required feature. They are
            // rethrown unchecked so the constructor has no checked exceptions.
            throw new RuntimeException("Internal parser configuration error", e);
        }
        catch (SAXException e)
        {
            throw new RuntimeException("Internal parser configuration error", e);
        }
        catch (FactoryConfigurationError e)
        {
            throw new RuntimeException("Internal parser factory configuration error", e);
        }
    }

    /**
     * Creates an empty <code>Document</code> object.  This method is used by client code
     * for generating the DOM from scratch.
     */
    public Document makeDocument()
    {
        return builder.newDocument();
    }

    /**
     * Parses an XML file from the specified input stream.
     *
     * @param inputStream the input stream for reading an XML document
     * @return the parsed <code>Document</code> object
     */

    public Document parse(InputStream inputStream) throws VisualizationException
    {
        try {
            // The public parse methods pass validate=false, so no ValidationException is expected.
            // If one occurs, it is wrapped as a runtime error.
            return parse(inputStream, false);
        } catch (ValidationException e) {
            throw new RuntimeException("Validation exception occured when validation was not suppose to take place.", e);
        }
    }

    /**
     * Parses an XML file from the specified string.
     *
     * @param s the string to parse as XML
     * @return the parsed <code>Document</code> object
     */
    public Document parse(String s) throws VisualizationException
    {
        // We will not be handling and IO exceptions here since they should
        // never occur when reading a string.
        //
        return parse(new StringReader(s), false);
    }

    /**
     * Parses an XML file from the specified reader.
     *
     * @param reader the reader for reading an XML document
     * @return the parsed <code>Document</code> object
     */
    public Document parse(Reader reader) throws VisualizationException
    {
        try {
            return parse(reader, false);
        } catch (ValidationException v) {
            throw new RuntimeException("ValidationException occurred when no validation should have been done", v);
        }
    }

    /**
     * Parses an XML file from the specified input stream.
     *
     * @param inputStream the input stream for reading an XML document
     * @param validate true if the XML is to be validated, otherwise false
     * @return the parsed <code>Document</code> object
     */
    private Document parse(InputStream inputStream, boolean validate) throws VisualizationException
    {
        return parse(new InputSource(inputStream), validate);
    }

    /**
     * Parses an XML file from the specified reader.
     *
     * @param reader for reading an XML document
     * @param validate true if the XML is to be validated, otherwise false
     * @return the parsed <code>Document</code> object
     */
    private Document parse(Reader reader, boolean validate) throws VisualizationException
    {
        return parse(new InputSource(reader), validate);
    }

     /**
      * When validation is requested, the same InputSource is read twice: once by the SAX validator
      * and then by the DOM builder. A stream-backed source may already be consumed at the second
      * read.
      */
     private Document parse(InputSource inputSource, boolean validate) throws ValidationException, VisualizationIOException, VisualizationParseException {

        if (validate) {
            try {
                validate(inputSource);
            }
            catch (Exception e) {
                throw new ValidationException(e);
            }
        }

        try {
            // Parse errors are mapped to VisualizationParseException and read errors to
            // VisualizationIOException, so callers see only visualization exceptions.
            return builder.parse(inputSource);
        } catch (SAXException e) {
            throw new VisualizationParseException(e);
        } catch (IOException e) {
            throw new VisualizationIOException(e);
        }
    }

    private void validate(InputSource inStream) throws VisualizationSystemException, ValidationException
    {
        SAXParser saxParser;
        try
        {
            // A new SAXParser is created per call, because parsers from the factory are not shared
            // across calls.
            saxParser = saxParserFactory.newSAXParser();
            saxParser.setProperty(SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
            VisMLHandler reg = new VisMLHandler();
            // VisMLHandler supplies bundled schemas and turns recoverable errors into failures. A
            // schema violation therefore surfaces here as a SAXException and becomes a
            // ValidationException.
            saxParser.parse(inStream, reg);
        }
        catch (SAXNotRecognizedException e)
        {
            throw new VisualizationParserConfigurationException(e);
        }
        catch (SAXNotSupportedException e)
        {
            throw new VisualizationParserConfigurationException(e);
        }
        catch (IOException e)
        {
            throw new VisualizationIOException(e);
        }
        catch (ParserConfigurationException e)
        {
            throw new VisualizationParserConfigurationException(e);
        }
        catch (SAXException e)
        {
            // Checked after the more specific SAX subclasses above, so only genuine parse or
            // validation failures reach this branch.
            throw new ValidationException(e);
        }
    }

    /**
     * The method validates the specified XML String to the corresponding XML Schema definition
     * file and throws an exception if it fails validation tests.
     *
     * @param xml an the XML string to be tested
     */
    public void validate(String xml) throws Exception
    {
        validate(new InputSource(new StringReader(xml)));
    }

    /**
     * The method validates the specified XML Stream to the corresponding XML Schema definition
     * file and throws an exception if it fails validation tests.
     *
     * @param xmlStream an the XML file as an InputStream
     */
    public void validate(InputStream xmlStream) throws VisualizationSystemException, ValidationException
    {
        validate(new InputSource(xmlStream));
    }

    /**
     * The method validates the specified XML reader to the corresponding XML Schema definition
     * file and throws an exception if it fails validation tests.
     *
     * @param r an the XML file as a Reader
     */
    public void validate(Reader r) throws VisualizationSystemException, ValidationException
    {
        validate(new InputSource(r));
    }

    /**
     * The method will write the XML representation of the specified <code>SpecificationPersistance
     * </code> object into the given writer.  Note that no extra white-space or new lines are added
     * as all new lines and indentations in the resulting XML documents indicate that actual data
     * exists for those lines and indentations.
     */
    public void write(SpecificationPersistance persistance, Writer w) throws IOException
    {
        // Built with the shared builder, so the document is namespace-aware only if the factory
        // defaults are.
        Document doc = builder.newDocument();
        persistance.makeInDocument(doc);
        write(doc, w);
    }

    /**
     * The method will write the XML data from the given node object into the given writer.
     */
    public void write(Node node, Writer w) throws IOException
    {
        switch (node.getNodeType())
        {
            case Node.DOCUMENT_NODE:
                // Only the document node writes the header, so writing a single element produces a
                // fragment without one.
                w.write(XML_HEADER);
                writeChildren(node, w);
                break;
            case Node.ELEMENT_NODE:
                writeElement(w, node);
                break;
            case Node.TEXT_NODE:
                // Line breaks and tabs are escaped only when the text is the element's sole child.
                // Text mixed with other nodes keeps its literal whitespace.
                Node parentNode = node.getParentNode();
                int childSize = parentNode.getChildNodes().getLength();
                writeQuotedText(w, node.getNodeValue(), childSize == 1);
                break;
            // The comment text is written as is. A value containing "--" would produce a malformed
            // comment.
            case Node.COMMENT_NODE:
                w.write("<!-- ");
                w.write(node.getNodeValue());
                w.write(" -->");
                break;
        }
    }

    /**
     * Helper method for converting nodes of type <code>Node.ELEMENT_NODE</code> into
     * XML text.
     */
    private void writeElement(Writer w, Node node) throws IOException
    {
        // Node types other than those handled in write, such as CDATA and processing instructions,
        // are silently skipped.
        String nodeName = node.getNodeName();
        w.write("<" + nodeName);
        if (node.hasAttributes())
        {
            NamedNodeMap attributes = node.getAttributes();

            for (int i = 0; i < attributes.getLength(); i++)
            {
                Node attNode = attributes.item(i);
                String name = attNode.getNodeName();
                String value = attNode.getNodeValue();
                w.write(" " + name + "=\"");
                // Attribute values always escape line breaks and tabs; otherwise a parser would
                // normalize them to spaces when read back.
                writeQuotedText(w, value, true);
                w.write("\"");
            }
        }
        if (node.hasChildNodes())
        {
            w.write(">");
            writeChildren(node, w);
            w.write("</" + nodeName + ">");
        }
        else
        {
            // Elements with no children are written in self-closing form, for example <a x="1"/>.
            w.write("/>");
        }
    }

    private void writeChildren(Node node, Writer w) throws IOException
    {
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            write(nodeList.item(i), w);
        }
    }

    /**
     * Determines the encoding from the specified XML string.  In particular, this
     * method looks for the encoding declaration in the XML header.  If found, the
     * encoding will be returned.  Otherwise this method returns <code>null</code>.
     * <p/>
     * Warning: we currently only look in the header for encoding.  We should probabaly
     * be more thorough by using a parser. <p/>

     */
    public static String determineEncoding(String xml)
    {
        String enc = null;
        Matcher m = ENCODING_PATTERN.matcher(xml);
        // Returns null when no encoding attribute is found. For example, <?xml version="1.0"
        // encoding="UTF-8"?> yields "UTF-8".
        if (m != null)
        {
            if (m.find())
            {
                enc = m.group(1);
            }
        }
        return enc;
    }

    /**
     * Concatenates only direct text children. CDATA sections and text inside nested elements are
     * not included.
     */
    public static String getTextContent(Node node)
    {
        NodeList list = node.getChildNodes();
        StringWriter writer = new StringWriter();
        for (int i = 0; i < list.getLength(); i++)
        {
            Node childNode = list.item(i);
            if (childNode.getNodeType() == Node.TEXT_NODE)
            {
                writer.write(childNode.getNodeValue());
            }
        }
        return writer.getBuffer().toString();
    }

    public static String getDocumentHeader()
    {
        return XML_HEADER;
    }

    /**
     * Resolves a schema system id to the matching schema bundled as a local resource.
     * Returns <code>null</code> if the schema is unknown.
     */
    public static InputStream getSchema(String systemId)
    {
        // Matching is by suffix of the system id, so any base path or URL ending in a known file
        // name maps to the bundled resource. Each branch returns null if that resource is not on
        // the classpath.
        if ((systemId != null) && systemId.endsWith("vizml-2.7.xsd"))
        {
            return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-2.7.xsd");
        }
        else if ((systemId != null) && systemId.endsWith("vizml-2.6.xsd"))
        {
            return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-2.6.xsd");
        }
        else if ((systemId != null) && systemId.endsWith("vizml-2.5.xsd"))
        {
            return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-2.5.xsd");
        }
        else if ((systemId != null) && systemId.endsWith("vizml-2.4.xsd"))
        {
            return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-2.4.xsd");
        }
        else if ((systemId != null) && systemId.endsWith("vizml-2.3.xsd"))
        {
            return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-2.3.xsd");
        }
        else if ((systemId != null) && systemId.endsWith("vizml-2.2.xsd"))
        {
            return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-2.2.xsd");
        }
        else if ((systemId != null) && systemId.endsWith("vizml-2.1.xsd"))
        {
            return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-2.1.xsd");
        }
        else if ((systemId != null) && systemId.endsWith("vizml-2.0.xsd"))
        {
            return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-2.0.xsd");
        }
        else if ((systemId != null) && systemId.endsWith("vizml-1.4.xsd"))
        {
            return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-1.4.xsd");
        }
        else if ((systemId != null) && systemId.endsWith("vizml-1.3.xsd"))
        {
            return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/vizml-1.3.xsd");
        }
        else if ((systemId != null) && systemId.endsWith("xml.xsd"))
        {
            return XmlSerialization.class.getResourceAsStream("/com/qualara/vizml/xml.xsd");
        }
        else
        {
            // An unknown or null id is logged and answered with null. VisMLHandler then
            // substitutes an empty source.
            Log.severe("Could not resolve entity systemID=" + systemId);
        }
        return null;
    }

    /**
     * Writes the text to the writer, replacing XML special characters with character
     * entities.  When quoteNewline is true, line breaks and tabs are also replaced.
     *
     * @param output       the writer to write to
     * @param quoteNewline true if we should quote newline characters
     */
    public static void writeQuotedText(Writer output, String text, boolean quoteNewline) throws IOException
    {
        // Null and empty text write nothing.
        if ((text == null) || (text.length() == 0))
        {
            return;
        }
        else if (writeQuotingCharacter(text, output, '<', "&lt;", quoteNewline))
        {
            return;
        }
        else if (writeQuotingCharacter(text, output, '>', "&gt;", quoteNewline))
        {
            return;
        }
        else if (writeQuotingCharacter(text, output, '&', "&amp;", quoteNewline))
        {
            return;
        }
        else if (writeQuotingCharacter(text, output, '"', "&quot;", quoteNewline))
        {
            return;
        }
        else if (writeQuotingCharacter(text, output, '\'', "&#39;", quoteNewline))
        {
            return;
        }

        if (quoteNewline)
        {
            // CRLF is checked before a lone newline, so the pair becomes one &#10; instead of
            // leaving a bare carriage return.
            if (writeQuotingChararcter(text, output, "\r\n", "&#10;", quoteNewline))
            {
                return;
            }
            else if (writeQuotingCharacter(text, output, '\n', "&#10;", quoteNewline))
            {
                return;
            }
            else if (writeQuotingCharacter(text, output, '\t', "&#9;", quoteNewline))
            {
                return;
            }
        }

        // Reached only when the text contains none of the characters escaped above.
        output.write(text);
    }

    /**
     * Helper method for <code>writeQuotedText</code>.
     */
    private static boolean writeQuotingCharacter(String text, Writer writer,
                                                 char quoteCharacter, String escapeString,
                                                 boolean quoteNewline) throws IOException
    {
        // Only the first occurrence is replaced here. Later occurrences are handled by the
        // recursive call on the remainder.
        int quoteIndex = text.indexOf(quoteCharacter);
        if (quoteIndex >= 0)
        {
            writeQuotedText(writer, text.substring(0, quoteIndex), quoteNewline);
            writer.write(escapeString);
            writeQuotedText(writer, text.substring(quoteIndex + 1), quoteNewline);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Helper method for <code>writeQuotedText</code>.
     */
    private static boolean writeQuotingChararcter(String text, Writer writer,
                                                  String quoteText, String escapeString,
                                                  boolean quoteNewline) throws IOException
    {
        // Same as writeQuotingCharacter, but for a multi-character sequence. The remainder starts
        // after the whole sequence.
        int quoteIndex = text.indexOf(quoteText);
        if (quoteIndex >= 0)
        {
            writeQuotedText(writer, text.substring(0, quoteIndex), quoteNewline);
            writer.write(escapeString);
            writeQuotedText(writer, text.substring(quoteIndex + quoteText.length()), quoteNewline);
            return true;
        }
        else
        {
            return false;
        }
    }

    private static class VisMLHandler extends DefaultHandler
    {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws SAXException
        {
            InputStream in = XmlSerialization.getSchema(systemId);
            // An empty source instead of null, so that unknown entities resolve to nothing rather
            // than being fetched from their system id.
            if (in == null) return new InputSource(new StringReader(""));
            return new InputSource(in);
        }

        @Override
        public void error(SAXParseException spe) throws SAXException
        {
            // Recoverable validation errors are rethrown. Otherwise DefaultHandler would ignore
            // them and invalid documents would pass.
            throw spe;
        }
    }

}
