/*
 * Loads the current visualization XML schema on a background thread and turns it into a table of
 * element descriptions. The table is used to suggest attribute names, attribute values, child
 * elements and skeleton XML. The constructor starts the thread, and run parses the schema with
 * Xerces. build then turns every xs:element into an ElementInfo, which gathers attributes and
 * child names from named complex types, extensions, groups and attribute groups, and readTemplates
 * loads fixed per-element templates from a text resource. The query methods read elements and
 * templates without checks, so callers should wait for isReady first.
 */
package com.qualara.vis.support.xml;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.XmlSerialization;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Runnable so that the constructor can hand the instance to a new thread; all parsed state is
 * filled in run.
 */
public class SchemaInfo implements Runnable {

	/**
	 * Maps element name to ElementInfo; elements with the same name share one entry, and the last
	 * one built wins.
	 */
	private Map elements;
	private String targetNamespace;
	/**
	 * Volatile so that a value written by the loading thread is seen by callers polling isReady.
	 */
	private volatile boolean ready;
	/**
	 * Maps element name to a fixed template string read from xmltemplates.txt.
	 */
	private Map templates;

	/**
	 * Drops a namespace prefix, so "vis:axis" gives "axis"; with no colon, or a colon at index 0,
	 * the name is returned unchanged.
	 */
	private static String stripPrefix(String name) {
		int colon = name.indexOf(":");
		if (colon > 0)
			name = name.substring(colon+1);
		
		return name;
	}
	/**
	 * Loading starts at once, so the object is returned before any of its state is filled.
	 */
	public SchemaInfo() {
		new Thread(this).start();
	}
	
	public boolean isReady() {
		return ready;
	}

	public void run() {
	    Log.fine("SchemaInfo", "<init>", "Reading Schema");
	    
		try {
			DOMParser parser = new DOMParser();
			// With validation off, the parse only builds the DOM; warnings and errors are logged,
			// while fatal errors are rethrown and end up in the catch below.
			parser.setFeature("http://xml.org/sax/features/validation",  false);
			parser.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException exception) {
				    Log.warning("SchemaInfo", "<init>", "Warning reading Schema: " + exception.getMessage());
				}
	
				public void error(SAXParseException exception) {
				    Log.severe("SchemaInfo", "<init>", "Warning reading Schema: " + exception.getMessage());
				}
	
				public void fatalError(SAXParseException exception)
						throws SAXException {
					throw exception;
				}
			});
			
			InputStream schemaInputStream = XmlSerialization.getSchema(
					"/com/qualara/vizml/vizml-" + VisualizationSpecification.getCurrentVersion() + ".xsd");
			parser.parse(new InputSource(schemaInputStream));
			Document schema = parser.getDocument();
			
			// The root is found by the literal tag "xs:schema", and every later lookup also
			// matches literal "xs:" names, so the schema must use that prefix.
			Element schemaElement = (Element) schema.getElementsByTagName("xs:schema").item(0);
			targetNamespace = schemaElement.getAttribute("targetNamespace");
			Log.info("SchemaInfo", "<init>", "Target namespace is " + targetNamespace);
			
			elements = build(schema);
			Log.info("SchemaInfo", "<init>", "Parsed " + elements.size() + " elements");
		} catch (Exception e) {
		    Log.severe("SchemaInfo", "<init>", "Error reading schema: " + e);
		    ready = false;
		}		
		
        Log.fine("SchemaInfo", "<init>", "Reading default XMLs");
        // Templates are read even when the schema failed to load.
        templates = readTemplates();
        Log.fine("SchemaInfo", "<init>", "Read " + templates.size() + " templates");
        // Ready becomes true only after elements and templates are filled; any parse failure
        // leaves it false.
        ready = elements != null;
	}

	/**
	 * Each line is split at its first colon and both halves are trimmed, so "axis : <axis/>"
	 * stores key "axis" with value "<axis/>". An exception ends reading but keeps the entries
	 * stored so far.
	 */
	private Map readTemplates() {
		Map map = new HashMap();
		try {
			InputStreamReader reader = new InputStreamReader(SchemaInfo.class.getResourceAsStream("xmltemplates.txt"));
			LineNumberReader lines = new LineNumberReader(reader, 1024);
			while (lines.ready()) {
				String line = lines.readLine();
				int separator = line.indexOf(':');
				String key = line.substring(0, separator).trim();
				String value = line.substring(separator + 1).trim();
				map.put(key, value);
			}
		} catch (Exception e) {
			Log.severe("SchemaInfo", "<init>", "Error reading xml templates: " + e);
		}
		return map;
	}

	/**
	 * Unknown elements or attributes give an empty list; IDREF attributes get ids scanned from
	 * initialXml; all others get their enumeration list, which may be empty, the boolean pair or
	 * the listed tokens.
	 */
	public List getAttributeChoices(String elementName, String attributeName, String initialXml) {
	    Log.fine("SchemaInfo", "getAttributeChoices", "for " + attributeName);
		ElementInfo element = (ElementInfo) elements.get(elementName);
		if (element == null)
			return Collections.EMPTY_LIST;
		AttributeInfo attribute = (AttributeInfo) element.attributes.get(attributeName);
		if (attribute == null)
			return Collections.EMPTY_LIST;
        if (attribute.nameForID != null)
            return getIDs(initialXml, attributeName);
		return attribute.enumerationValues;
	}

    // Collects id values found in the xml; ids starting with the attribute name come first,
    // followed by a null separator and then all other ids.
    private List getIDs(String xml, String attributeName) {
        // Trace with attribute "ref" and xml <s id="ref1"/><s id="b"/>: the first match is at 3,
        // the quote at 11 gives "ref1" into good, the next match at 17 gives "b" into ok, then the
        // search returns -1 and the result is [ref1, null, b].
        int start = 1;
        LinkedList good = new LinkedList();
        LinkedList ok = new LinkedList();
        while (start >= 0) {
            start = xml.indexOf("id=\"", start + 1);
            if (start > 0) {
                int end = xml.indexOf("\"", start + 4);
                if (end > 0) {
                    String id = xml.substring(start + 4, end);
                    if (id.startsWith(attributeName))
                        good.add(id);
                    else
                        ok.add(id);
                }
                start = end;
            }
        }
        // The null separator is added even when no id matched.
        good.add(null);
        good.addAll(ok);
        return good;
    }

    /**
     * Names come in schema declaration order because attributes is a LinkedHashMap; the key set is
     * a view of the internal map.
     */
    public Collection getAttributeNames(String elementName) {
	    Log.fine("SchemaInfo", "getAttributeNames", "for " + elementName);
		ElementInfo element = (ElementInfo) elements.get(elementName);
		if (element == null)
			return Collections.EMPTY_LIST;
		return element.attributes.keySet();		
	}

    /**
     * Child names are in the order they were found, from refs and inline elements; a name declared
     * twice appears twice.
     */
    public Collection getChildren(String elementName) {
        Log.fine("SchemaInfo", "getChildren", "for " + elementName);
        ElementInfo element = (ElementInfo) elements.get(elementName);
        if (element == null)
            return Collections.EMPTY_LIST;
        return element.children;
    }
	
	/**
	 * A stored template takes precedence over one generated from the schema.
	 */
	public String getElementTemplate(String element) {
	    Log.fine("SchemaInfo", "getElementTemplate", "for " + element);
		String result = (String) templates.get(element);
		if (result != null)
			return result;
		
		StringBuilder buffer = new StringBuilder();
		writeElement(element, buffer);
		return buffer.toString();
	}
	
	
	private Map build(Document schema) {
		Map map = new HashMap();
		// getElementsByTagName finds xs:element at any depth, so local elements and refs are
		// visited here as well as top-level ones.
		NodeList elements = schema.getElementsByTagName("xs:element");
		for(int i = 0; i < elements.getLength(); i++){
			Element e = (Element) elements.item(i);
			map.put(e.getAttribute("name"), new ElementInfo(e, schema, map));
		}

		return map;
	}

	/**
	 * A missing or empty minOccurs counts as 1, the XML Schema default; a non-numeric value makes
	 * parseInt throw.
	 */
	private int getMinOccurances(Element e) {
		int reps = 1;
		String occurs = e.getAttribute("minOccurs");
		if (occurs != null && occurs.length() > 0)
			reps = Integer.parseInt(occurs);
		
		return reps;
	}

	/**
	 * Only required attributes are written, as name='value' with the first enumeration value or
	 * "??"; a required boolean gives " name='false'".
	 */
	private void writeAttributes(StringBuilder buffer, Map attributes) {
		Iterator iterator = attributes.keySet().iterator();
		while (iterator.hasNext()) {
			String attributeName = (String) iterator.next();
			AttributeInfo info = (AttributeInfo) attributes.get(attributeName);
			if (info.required) {
				buffer.append(" " + attributeName + "='");
				if (info.enumerationValues.size() > 0)
					buffer.append(info.enumerationValues.get(0));
				else
					buffer.append("??");
				buffer.append("'");
			}
		}
	}

	// Writes the required content of a schema node; closes the start tag with ">" once content
	// is written, and finally closes the element itself. Returns whether any content was written.
	private boolean writeChildren(StringBuilder buffer, Element base, boolean anythingWritten) {
		// Content under a node with minOccurs below 1 is optional, so nothing is written for it
		// and the flag comes back unchanged. An element's own minOccurs counts its occurrences in
		// its parent, not its content, so an element asked for is always written and closed.
		if (!base.getNodeName().equals("xs:element") && getMinOccurances(base) < 1)
			return anythingWritten;

		NodeList subNodes = base.getChildNodes();
		for (int i = 0; i < subNodes.getLength(); i++) {
			Node child = subNodes.item(i);
			if (child instanceof Element) {
				Element e = (Element) child;
				int reps = getMinOccurances(e);
				// Each child is processed minOccurs times, so a child with minOccurs 0 is skipped
				// entirely.
				for (int rep = 0; rep < reps; rep++) {
					String nodeName = e.getNodeName();
					if (nodeName.equals("xs:element")) {
						// Only the first required element is expanded: for a sequence a, b this
						// writes ">" and the template of a, and b is skipped because content is
						// already written.
						if (!anythingWritten) {
							buffer.append(">");
							anythingWritten = true;
							String name = e.getAttribute("name");
							if (name == null || name.length() == 0)
								name = e.getAttribute("ref");
							writeElement(stripPrefix(name), buffer);
						}
					} else if (nodeName.equals("xs:sequence")) {
						// A sequence is walked in place, carrying the flag through so the start
						// tag is closed only once.
						anythingWritten = writeChildren(buffer, e, anythingWritten);
					} else {
						// For any other wrapper, such as a complex type or choice, only its first
						// element child is followed.
						NodeList children = e.getChildNodes();
						for (int j = 0; j < children.getLength(); j++) {
							Node node = children.item(j);
							if (node instanceof Element) {
								anythingWritten = writeChildren(buffer, (Element) node, anythingWritten);
								break;
							}
						}
					}									
				}
			}
		}
		
		// writeElement leaves the start tag open, so it is closed here: with content it gets
		// "</name>", otherwise it becomes self-closing with "/>".
		if (base.getNodeName().equals("xs:element")) {
			if (anythingWritten)
				buffer.append("</" + base.getAttribute("name") + ">");
			else {
				buffer.append("/>");
			}
		}
		return anythingWritten;
	}

	/**
	 * Unknown names give a "??" placeholder tag, and mixed elements get a "??" body. For example,
	 * a mixed element "title" with no required attributes yields <title>??</title>. All other
	 * elements are opened here and completed by writeChildren.
	 */
	private void writeElement(String elementName, StringBuilder buffer) {
		ElementInfo element = (ElementInfo) elements.get(elementName);
		if (element == null) {
			buffer.append("< ??" + elementName + "??/>");
		} else if (element.isMixed) {
			buffer.append("<" + elementName);
			writeAttributes(buffer, element.attributes);
			buffer.append(">??</" + elementName + ">");
		} else {
			buffer.append("<" + elementName);
			writeAttributes(buffer, element.attributes);
			writeChildren(buffer, element.element, false);
		}
	}

	/**
	 * Describes one xs:attribute: whether it is required, whether it refers to ids, and its
	 * allowed values.
	 */
	private static class AttributeInfo {
		/**
		 * Shared by every boolean attribute instead of building a new list each time.
		 */
		static final List BOOLEAN_CHOICES = Arrays.asList(new String[] { "false", "true" });
		final boolean required;
		final String nameForID;
		
		List enumerationValues = Collections.EMPTY_LIST;
		
		public AttributeInfo(Element attribute) {
			String attributeName = attribute.getAttribute("name");
			String use = attribute.getAttribute("use");
			required = use != null && use.equals("required");

			String defaultV = attribute.getAttribute("default");
			if (defaultV != null && defaultV.length() > 0)
			    Log.finest("SchemaInfo", "<AttributeInfo>","Default defined for " + attributeName + " of " + defaultV);
			
			String type = attribute.getAttribute("type");
			// For IDREF attributes, the attribute's own name is kept; getAttributeChoices uses it
			// as a flag, and getIDs uses the name to rank ids that start with it.
			nameForID = "xs:IDREF".equals(type) ? attributeName : null;
			if ("xs:boolean".equals(type))
				enumerationValues = BOOLEAN_CHOICES;
			
			// Enumeration tokens at any depth under the attribute replace the boolean choices; for
			// example, they may come from an inline simple type restriction.
			NodeList tokens = attribute.getElementsByTagName("xs:enumeration");
			if (tokens.getLength() > 0) {
				enumerationValues = new LinkedList();
				for (int i = 0; i < tokens.getLength(); i++) {
					Element token = (Element) tokens.item(i);
					enumerationValues.add(token.getAttribute("value"));
				}
			}
		}
	}

	/**
	 * Collects the child element names and attributes of one xs:element. A later attribute with
	 * the same name replaces the value but keeps its first position in the LinkedHashMap.
	 */
	private static class ElementInfo {
		final Collection children = new LinkedList();
		final Map attributes = new LinkedHashMap();
		final Element element;
		boolean isMixed;
		
		public ElementInfo(Element base, Document schema, Map elementStore) {
			element = base;
			if (element.getNodeName().equals("point"))
				System.out.println("base = " + base);
			String type = element.getAttribute("type");
			isMixed = type.equals("xs:string");
			// Content is gathered in order: first the named complex type, then the extension
			// bases, then the inline content.
			if (type.startsWith("vis:")) {
				Element basedOn = getNamedItem(schema, "xs:complexType", type.substring(4));
				addChildNodes(schema, basedOn, elementStore, false);
			}
			
			NodeList extensions = base.getElementsByTagName("xs:extension");
			for (int i = 0; i < extensions.getLength(); i++) {
				String basedOnName = ((Element) extensions.item(i)).getAttribute("base");
				// Only the extension of this element's own type (element, complexType, content,
				// extension) counts; deeper ones belong to inline child elements.
				if (basedOnName != null && basedOnName.length() > 0
						&& extensions.item(i).getParentNode().getParentNode().getParentNode() == base) {
					// Among built-in bases, only xs:string marks the element as mixed.
					if (basedOnName.startsWith("xs:")) {
						if (basedOnName.equals("xs:string"))
							isMixed = true;
					} else {
						Element basedOn = getNamedItem(schema, "xs:complexType", basedOnName);
						addChildNodes(schema, basedOn, elementStore, false);
					}
				}
			}
						
			addChildNodes(schema, base, elementStore, false);
		}

		/**
		 * Searches linearly over every tag of the given kind; it logs a warning and returns null
		 * when no name matches.
		 */
		private Element getNamedItem(Document schema, String tagname, String name) {
			name = stripPrefix(name);
			NodeList list = schema.getElementsByTagName(tagname);
			for(int i = 0; i < list.getLength(); i++){
				Element e = (Element) list.item(i);
				if (name.equals(e.getAttribute("name")))
					return e;
			}
		    Log.warning("SchemaInfo", "getNamedItem", "Cannot get base of " + name + " with tag " + tagname);
            return null;
		}
		
		/**
		 * Walks the subtree recursively. Refs add child names, and inline elements get their own
		 * ElementInfo stored in elementStore. Groups and attribute groups are looked up by name
		 * and walked in place. Attributes are recorded unless onlyElements is set.
		 */
		private void addChildNodes(Document schema, Element base, Map elementStore, boolean onlyElements) {
			if ("true".equals(base.getAttribute("mixed"))) 
				isMixed = true;
			
			NodeList subNodes = base.getChildNodes();
			for (int i = 0; i < subNodes.getLength(); i++) {
				Node child = subNodes.item(i);
				String nodeName = child.getNodeName();
				if (nodeName.equals("xs:element")) {
					Element e = (Element) child;
					String reference = e.getAttribute("ref");
					if (reference != null && reference.length() != 0) {
						children.add(stripPrefix(reference));
					} else {
						String name = e.getAttribute(stripPrefix("name"));
						ElementInfo childInfo = new ElementInfo(e, schema, elementStore);
						elementStore.put(name, childInfo);
						children.add(name);
					}
				} else if (nodeName.equals("xs:group")) {
					Element e = (Element) child;
					String groupName = e.getAttribute("ref");
					Element group = getNamedItem(schema, "xs:group", groupName);
					addChildNodes(schema, group, elementStore, onlyElements);
				} else if (nodeName.equals("xs:attribute")) {
					Element e = (Element) child;
					if (!onlyElements)
						attributes.put(e.getAttribute("name"), new AttributeInfo(e));
				} else if (nodeName.equals("xs:attributeGroup")) {
					if (!onlyElements) {
						Element e = (Element) child;
						String groupName = e.getAttribute("ref");
						Element group = getNamedItem(schema, "xs:attributeGroup", groupName);
						addChildNodes(schema, group, elementStore, onlyElements);
					}
				} else if (child instanceof Element) {
					addChildNodes(schema, (Element) child, elementStore, onlyElements);
				}
			}
		}	
	}
}
