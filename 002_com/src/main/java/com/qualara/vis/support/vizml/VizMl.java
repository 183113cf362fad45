package com.qualara.vis.support.vizml;

import com.qualara.vis.action.general.SetVisualizationSizeAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.exception.VisualizationParseException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.support.util.StringSnipper;
import com.qualara.vis.template.SpecificationActionFactory;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.template.TemplateSpecificationException;
import com.qualara.vis.template.TemplateVariable;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Pseudo-java-bean class that holds a VizML XML document, along with some meta info about the XML document
 * (such as version).  Once the object is constructed, the XML cannot be changed.
 */
public class VizMl {
    /** Regular expression that can be used to find the version, inside a schema location XML string.  Only group one
     * needs to be extracted--group zero is the entire match. */
    private static final String VERSION_PATTERN = "vizml-(.+).xsd";

    /** Regular expression for pulling version components out of the String returned from {@link #getVersion} */
    private static final String VERSION_COMPONENT_PATTERN = "(\\d+)(\\.|$)";

    /** The raw XML string that populates this object */
    private String xml;

    /** The DOM document that represents the XML document passed into the constructor */
    private Document doc = null;

    /** Cached version representation, just set once. */
    private String version = null;

    /** This is the standard VizML template factory */
    private final TemplateFactory factory = TemplateFactory.getStandardInstance();
    
    /**
     * @param xml The XML document that will be turned into a specification and viewed eventually
     * @throws VisualizationException Any number of errors can hapen, specification exceptions or internal problems with
     * XML creation
     */
    protected VizMl(String xml) throws VisualizationException {        
        // The raw string is kept alongside the parsed document because getVersion and isAutoVis
        // scan the text rather than the DOM.
        this.xml = xml;
        // Parsing happens eagerly, so a malformed document fails here and no instance is ever
        // created without a parsed document.
        doc = createDocument(xml);
    }

    /**
     * Constructs a VizML object using the raw XML string
     * @param xml The XML in the <code>String</code> format
     * @return The new instance of this object
     * @throws VisualizationException any number of problems parsing the XML, or processing the document
     */
    public static VizMl getInstance(String xml) throws VisualizationException {
        return new VizMl(xml);
    }

    /**
     * @return vizML version, like '2.1'. This method will find the version from the XSD location referenced in the XML.
     * If the XSD location is not present, or can't be parsed for the version information, an illegal state exception will be thrown.
     */
    public String getVersion() {
        // The version is computed at most once; a failed lookup throws and leaves the cache null,
        // so the next call scans again.
        if(version!=null)return version;
        // The pattern is unanchored with a greedy group, so the first match anywhere in the text
        // wins, and a second ".xsd" later on the same line would be swallowed into the version.
        Pattern pattern = Pattern.compile(VERSION_PATTERN);
        Matcher matcher = pattern.matcher(xml);
        if(matcher.find())
        	version = matcher.group(1);
        else
        	throw new IllegalStateException("Unable to find the version number");
        return version;
    }

    /**
     * Access the version string.
     * @param componentNum component index, 0=major, 1=minor, 2=??
     * @return VizML specifies version with dot separated components, eg xxx.yyy.zzz, this method simply makes them ints for
     * your convenience. Returned null if the requested component index is out of bound.
     */
    public Integer getVersionNumber(int componentNum) throws VisualizationInternalException {
        // Negative indexes give null, the same result as an index beyond the last component.
        if(componentNum<0)//Keep it simple here. simply return null for the condition
            return null;
        Pattern p = Pattern.compile(VERSION_COMPONENT_PATTERN);
        Matcher m = p.matcher(getVersion());
        
        Integer version = null;
        
        // Each find moves to the next dotted component; for version "2.1" an index of 1 stops on
        // "1" and an index of 2 runs out and returns null.
        for(int i = 0;i<componentNum+1;i++) {
            if(!m.find())
                return null;
        }
        try {
            // The group holds only digits, so this parse fails only on values too large for an
            // int.
            version = new Integer(m.group(1));
        } catch (NumberFormatException e) {
            throw VisualizationInternalException.create(e);
        }
        
        return version;
    }
    
    /** 
     * @return  The raw VizML xml string 
     * */
    public String getXml() {
        return xml;
    }

    /**
     * Returns a fully parsed and ready to use {@link VisualizationSpecification} object.  This call
     * may take a while, depending on the size of the template and the way that it loads data.
     * Not all the elements of the specificaiton are set necessarily (particularly the data), so the user may want to
     * set those values themselves.
     * @return A specification that is complete, and can be addresses, the object is not actually validated though.
     * @throws TemplateSpecificationException if configuration of the template was messed up
     * @throws IOException  if the template data cannot be written out
     * @throws VisualizationException if other problems are encountered
     */
    public VisualizationSpecification getSpec()
        throws TemplateSpecificationException, IOException, VisualizationException {
        
        // Templates are checked before autovis, so a template document that also contains
        // "<autovis" is still handled as a template.
        if (isTemplate()) {
            Element docElem = doc.getDocumentElement();
            String templateName = docElem.getAttribute("name");
            
            Template t = factory.getTemplate(templateName);
            if (t == null) throw new TemplateSpecificationException("Template '" + templateName + "' does not exist", xml);
    
            // The data spec must exist before the variable map, because every source variable is
            // bound to it.
            DataSpecification datSpec = makeDataSpec(doc);
            VisualizationSpecification spec = t.makeSpecification(makeVariableMap(t, doc, datSpec));
            // Actions run in document order, before the size is applied, so the size from the root
            // attributes is set last.
            runActions(doc, spec);
    
            // set the size of the visualization
            String width = docElem.getAttribute("width");
            // getAttribute returns an empty string rather than null for a missing attribute, so
            // this test always passes and Length receives whatever text is present.
            String height = docElem.getAttribute("height");
            if ((height != null) && (width != null)) {
                new SetVisualizationSizeAction(new Length(width), new Length(height)).modify(spec);
            }
            
            return spec;
        } else if (isAutoVis()) {
            // handle autovis
            String url = doc.getDocumentElement().getAttribute("url");
            Method m;
            try {
                // The class is looked up by name at run time so this file compiles and loads
                // without the autovis code on the classpath; any failure to find or call it ends
                // in the IllegalArgumentException below.
                Class<?> autovisclazz = Class.forName("com.qualara.vis.autovis.AutoVis");
                m = autovisclazz.getMethod("processURL", String.class);
                return (VisualizationSpecification)m.invoke(null, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            throw new IllegalArgumentException("Could not create autovis for:  " + url);
        } else {
            return new VisualizationSpecification(doc);
        }
    }

    /**
     * Executes all the actions in the actions section on the specification
     * @param doc The VizML document
     * @param spec The specification that is to get modified
     * @throws TemplateSpecificationException if the specification is invalid
     */
    private void runActions(Document doc, VisualizationSpecification spec)
        throws VisualizationException {
        // The lookup is document-wide, so "action" elements at any depth are run, not only those
        // in one section.
        NodeList actionElements = doc.getElementsByTagName("action");
        for (int i = 0; i < actionElements.getLength(); i++) {
            Element ele = (Element)actionElements.item(i);
            if (!ele.hasAttribute("name")) throw new TemplateSpecificationException("Template actions must have a name", xml);
    
            Map<String,String> actionParam = new HashMap<String,String>();
            NamedNodeMap attrsNodeMap = ele.getAttributes();
            // every attribute except the name becomes an action parameter
            for (int j = 0; j < attrsNodeMap.getLength(); ++j) {
                Node attree = attrsNodeMap.item(j);
                String key = attree.getNodeName();
                if (!key.equals("name")) {
                    actionParam.put(key, attree.getNodeValue());
                }
            }
            
            // The "name" attribute chooses the action, and every other attribute on the element is
            // passed to it as a parameter.
            SpecificationActionFactory.getAction(ele.getAttribute("name"), actionParam).modify(spec);
        }
    }

    /**
     * Creates a data specification from the data found in the XML document
     * @param doc The XML document from the template xml file
     * @return the data specification, not null
     * @throws TemplateSpecificationException if specification is invalid
     * @throws IOException if the temporary data file cannot be written
     */
    private DataSpecification makeDataSpec(Document doc)
        throws IOException, TemplateSpecificationException {
        // The inline rows are written to a temporary CSV because the data source reads from a file
        // path; the file is removed only when the JVM exits.
        File tmpFile = File.createTempFile("data", ".csv");
        tmpFile.deleteOnExit();

        FileWriter out = new FileWriter(tmpFile);

        NodeList sourceElements = doc.getElementsByTagName("source");

        // A count of zero or more than one is rejected before anything is read, which leaves the
        // writer opened above unclosed.
        if (sourceElements.getLength() != 1) {
            throw new TemplateSpecificationException("Template must contain exactly one source element", xml);
        }

        Element sourceElement = (Element)sourceElements.item(0);
        NodeList nameElements = sourceElement.getElementsByTagName("names");

        if (nameElements.getLength() != 1) {
            throw new TemplateSpecificationException("Template source must contain exactly one names element", xml);
        }

        // The names row is written first, which matches the header flag passed as true below.
        writeElement(out, (Element)nameElements.item(0));

        NodeList dataEles = sourceElement.getElementsByTagName("row");

        for (int i = 0; i < dataEles.getLength(); i++) {
            Element rowEle = (Element)dataEles.item(i);
            writeElement(out, rowEle);
        }

        out.close();

        // The comma delimiter must agree with the separator used inside the names and row text,
        // since that text is copied as is.
        return new DelimitedFileSourceSpecification(tmpFile.getAbsolutePath(), ",", true);
    }

    /**
     * Sends the element to the writer
     * @param out  the writer that will have the element added to
     * @param ele the element from which we get data
     * @throws IOException if writing cannot occur
     */
    private void writeElement(Writer out, Element ele)
        throws IOException {
        // Only the first child node is written, so the element must begin with a text node; an
        // empty element makes getFirstChild return null.
        out.write(ele.getFirstChild().getNodeValue());
        out.write('\n');
    }

    /**
     * Creates the map of variables with the appropriate data.
     * @param t  The template obect that we are creating from the xml
     * @param doc The document from which we get data
     * @param datSpec Specification of data the variables refer to
     * @return The map of variables that map the keys of the template to the 
     *  appropriate {@link SourceVariableSpecification}
     * @throws TemplateSpecificationException if variables are missing
     */
    private HashMap makeVariableMap(Template t, Document doc, DataSpecification datSpec)
        throws TemplateSpecificationException {
        NodeList dataEles = doc.getElementsByTagName("variable");
        HashMap vars = new HashMap();

        for (int i = 0; i < dataEles.getLength(); i++) {
            Element ele = (Element)dataEles.item(i);
            if (!ele.hasAttribute("id")) throw new TemplateSpecificationException("Each variable must have id specified", xml);
            if (!ele.hasAttribute("name")) throw new TemplateSpecificationException("Each variable must have name specified", xml);
            
            String id = ele.getAttribute("id");
            String name = ele.getAttribute("name");
            
            // A missing "categorical" attribute reads as an empty string, so variables are
            // non-categorical unless the value is exactly "true". A repeated id replaces the
            // earlier entry.
            vars.put(id, new SourceVariableSpecification(name, datSpec, ele.getAttribute("categorical").equals("true"))); 
        }

        TemplateVariable requiredVars[] = t.getRequiredVariables();

        //Check if all variables in the template spec's exist here
        for (int i = 0; i < requiredVars.length; i++) {
            TemplateVariable v = requiredVars[i];
            // Only presence is checked; extra variables that the template does not require are
            // left in the map.
            boolean exists = vars.get(v.getId()) != null;
            if (!exists) {
                throw new TemplateSpecificationException("Variable '" + v.getId() + "' must be defined in " + "templkate XML",
                                                         xml);
            }
        }

        return vars;
    }

    /**
     * Creates a document from the xml, using a document-builder-factory
     * @param xml The raw XML string
     * @return the XML document object
     * @throws VisualizationException according to the many types of exceptions that can happen
     */
    private Document createDocument(String xml)
        throws VisualizationException {
        Document doc = null;
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or external DTDs
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // External entity expansion and external DTD loading are turned off, so parsing reads
            // only the given string.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            
            // the encoding declared in the xml decides how it is turned into bytes
            String encoding = XmlSerialization.determineEncoding(xml);
            byte[] bxml;
            if (encoding == null) {
                // With no declared encoding the platform default charset is used, which can differ
                // between machines for non-ASCII text.
                bxml = xml.getBytes();
            } else {
                // An unknown encoding name throws UnsupportedEncodingException, which is handled
                // by the IOException branch below.
                bxml = xml.getBytes(encoding);
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(bxml);
            doc = docBuilder.parse(bis);
            bis.close();
        } catch (ParserConfigurationException e) {
            Logger.getLogger("spss.vis.support.vizml")
                .log(Level.WARNING,"Exception occurred attempting to get DocumentBuilder", e);
            throw VisualizationInternalException.create(e);
        } catch (SAXException e) {
            Logger.getLogger("spss.vis.support.vizml").log(Level.WARNING,
                                        "Exception occurred trying to parse xml into a Document. XML: "
                                        + new StringSnipper(120).snip(xml),
                                        e);
            throw new VisualizationParseException(e);
        } catch (IOException e) {
            Logger.getLogger("spss.vis.support.vizml")
                .log(Level.WARNING,
                     "Exception occurred trying to close ByteArrayInputStream of xml.  Its unlikely this will cause any problems.",
                     e);
            throw new VisualizationIOException(e);
        }
        return doc;
    }

    /**
     * Fast check for whether the xml is a template, no guarantee everything will parse, just a fast
     * guess as to the type of this xml string
     * @return whether this is a template xml
     */
    public boolean isTemplate() {
        // True when the root element of the parsed document is "template"; any prolog or comment
        // before it is ignored.
        return "template".equals(doc.getDocumentElement().getNodeName());
    }
    
    /**
     * Fast check for whether the xml refers to autovisualization, no guarantee everything will parse, just a fast
     * guess as to the type of this xml string
     * @return whether this is an auto-vis xml
     */
    public boolean isAutoVis() {
        // Matches "<autovis" anywhere, including in comments or nested elements.
        return xml.indexOf("<autovis") >= 0;
    }
}
