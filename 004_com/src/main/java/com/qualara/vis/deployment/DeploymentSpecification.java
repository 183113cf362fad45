package com.qualara.vis.deployment;

import com.qualara.vis.deployment.exception.DeploymentException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Attribute;
import com.qualara.vis.specification.SpecificationPersistance;
import com.qualara.vis.specification.action.ActionSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.XmlSerialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Deployment Specification holds a base visualization definition together
 * with the actions to be applied to it.
 * 
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DeploymentSpecification extends AbstractSpecification implements SpecificationPersistance {

  private static final String VERSION = "version";
  private static final String SCHEMA_INSTANCE = "xmlns:xsi";
  private static final String SCHEMA_NAMESPACE = "xmlns";
  private static final String SCHEMA_LOCATION = "xsi:schemaLocation"; 
  
  private static final String CURRENT_VERSION = "1.0";
  private static final String BASE = "visualization";

  public DeploymentSpecification() {
    super();
    // Every instance starts at the current version; a parsed document whose root carries its own
    // version attribute overwrites this in makeFromXml.
    setAttribute(VERSION, CURRENT_VERSION);
  } // DeploymentSpecification

  /**
   * Create from a stream
   * 
   * @param stream The input stream.
   * @throws DeploymentException when there is a parsing error.
   */
  public DeploymentSpecification(InputStream stream) throws DeploymentException {
    // Chains to the no-argument constructor so the default version is set before parsing can
    // replace it.
    this();
    
    try {
      // Parse failures arrive as VisualizationException and are rewrapped so all constructors
      // throw only DeploymentException.
      buildFromDocument(new XmlSerialization().parse(stream));
    } catch (VisualizationException ex) {
      throw new DeploymentException(ex);
    }
    
  } // DeploymentSpecification

  /**
   * Create from a DOM. This could be used instead of the streams.
   * 
   * @param document The DOM document holding the specification
   * @throws DeploymentException when there is a parsing error.
   */
  public DeploymentSpecification(Document document) throws DeploymentException {
    this();
    // No parse step here, so only specification errors from buildFromDocument can be thrown.
    buildFromDocument(document);
  } // DeploymentSpecification

  /**
   * Create from the reader
   * 
   * @param reader The reader to read in.
   * @throws DeploymentException when there is a parsing error.
   */
  public DeploymentSpecification(Reader reader) throws DeploymentException {
    this();
    try {
      buildFromDocument(new XmlSerialization().parse(reader));
    } catch (VisualizationException ex) {
      throw new DeploymentException(ex);
    }
  }

  /**
   * Returns all of the Action Specifications found in the parsed XML. Practically 
   * this is the children.
   */
  public ActionSpecification[] getActionSpecifications() {
    // Only children of the ActionSpecification class are returned; other child types are filtered
    // out.
    return getChildrenAsArray(ActionSpecification.class);
  } // getActionSpecifications

  /**
   * Returns the base visualization definition, either GPL or VizML text.
   */
  public String getBase() {
    // Null when the document had no base attribute; the translator treats that as nothing to
    // translate.
    return getAttributeAsString(BASE);
  }

  /**
   * Sets the base visualization definition, either GPL or VizML text.
   * 
   * @param s
   */
  public void setBase(String s) {
    setAttribute(BASE, s);
  }

  /**
   * Returns the version for this document
   */
  public float getVersion() {
    // Read as a double and narrowed, so a version such as "1.0" comes back as 1.0f.
    return getAttributeAsDouble(VERSION).floatValue();
  } // getVersion

  /**
   * This adds actions.
   * 
   * @param action
   */
  public void addAction(ActionSpecification action) {
    super.add(action);
  } // addAction

  /**
   * Generate the xml specification and any children needed
   * 
   * @param element Root element
   * @throws VisualizationSpecificationException
   */
  @Override
  public void makeFromXml(Element element) throws VisualizationSpecificationException {
    //do attributes first
    NamedNodeMap attributes = element.getAttributes();

    // Every root attribute is copied verbatim, including namespace and schema declarations, which
    // buildFromDocument strips afterwards.
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr attribute = (Attr) attributes.item(i);

      setAttributeInternal(attribute.getName(), new Attribute(attribute.getValue()));
    } // for

    // Reapplies an id that arrived as a plain attribute through setId.
    String id = getId();

    if (id != null) {
      setId(id);
    } // if

    NodeList nodes = element.getChildNodes();
    //branch to the proper type.
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        Element child = (Element) node;

        // Children the base class does not consume are built through the action registry and added
        // in document order, which is the order actions are later applied.
        if (!handleChild(child)) {
          AbstractSpecification specification = DeploymentSpecifications.make(child
            .getNodeName());
          specification.makeFromXml(child);
          super.add(specification);
        } // if
      } // if
    } // for
  } // makeFromXml

  /**
   * Writes this specification in the given document
   * 
   * @param document The base document
   */
  public void makeInDocument(Document document) {
    // The document serves as both target document and parent node, so this specification becomes
    // the root element.
    super.addToParent(document, document);
  } // makeInDocument

  /**
   * Removes an action.
   * 
   * @param action
   */
  public void removeAction(ActionSpecification action) {
    super.remove(action);
  } // removeAction

  /**
   * Write this specification to the given stream
   * 
   * @param stream The stream to write this to.
   */
  public void writeXml(Writer stream) throws IOException {
    new XmlSerialization().write(this, stream);
  } // writeXml
  
  private void buildFromDocument(Document document) throws DeploymentException {
    try {
      makeFromXml(document.getDocumentElement());
    } catch (VisualizationSpecificationException ex) {
      throw new DeploymentException(ex);
    }
        
    // Namespace and schema attributes are dropped after parsing so they are not kept as
    // specification attributes.
    removeAttribute(SCHEMA_INSTANCE);
    removeAttribute(SCHEMA_LOCATION);
    removeAttribute(SCHEMA_NAMESPACE);   
  }
} // DeploymentSpecification
