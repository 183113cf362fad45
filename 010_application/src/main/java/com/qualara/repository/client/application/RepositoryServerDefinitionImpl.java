/*
 * Turns a repository file into a server definition by reading its binary content as XML that holds
 * a host name, a port number and an output directory. The constructor parses that content once
 * with toServerDefinition and keeps the result. The getters then read from a fresh copy of it.
 * toXmlString goes the other way: it builds a ScheduleParameters tree with one Node holding three
 * NodeItems, each wrapping a Simple, and marshals it to text.
 */
package com.qualara.repository.client.application;

import com.qualara.execution.xml.Node;
import com.qualara.execution.xml.NodeItem;
import com.qualara.execution.xml.ScheduleParameters;
import com.qualara.repository.schema.File;
import com.qualara.repository.schema.types.HierarchyType;

/**
 * The file's title becomes the definition name, so equality of the parsed definitions follows the
 * repository title.
 */
class RepositoryServerDefinitionImpl extends DefaultFileObject implements RepositoryServerDefinition {

  /**
   * The *_TYPE strings are the keys toServerDefinition matches on when reading; the *_NAME strings
   * are only written out.
   */
  private static final String SERVER_NODE_NAME  = "Clementine server";
  private static final String SERVER_NODE_TYPE  = "Clementine.Server";
  private static final String HOST_NODE_NAME    = "Host name";
  private static final String HOST_NODE_TYPE    = "Clementine.Server.Host.Name";
  private static final String PORT_NODE_NAME    = "Port number";
  private static final String PORT_NODE_TYPE    = "Clementine.Server.Port.Number";
  private static final String OUTPUT_NODE_NAME  = "Output directory";
  private static final String OUTPUT_NODE_TYPE  = "Clementine.Server.Output.Directory";

  private ServerDefinition serverDefiniton      = null;

  public RepositoryServerDefinitionImpl(Repository      repository,
                                        File            file) {
    super(repository, file, HierarchyType.SERVER);
    // Any failure while parsing is replaced by a single IllegalArgumentException. This includes a
    // malformed document, a non-numeric port or an out-of-range port, so construction either
    // yields a usable definition or fails.
    try {
      serverDefiniton = 
        toServerDefinition(file.getTitle().getValue(),
                           file.getBinaryContent().getContent());
    }
    catch (Exception e) {
      throw new IllegalArgumentException("The content of the file does not properly represent a Server Definition.");
    }
  }

  public ServerDefinition getServerDefinition() {
    // Each call returns a new copy, so changes a caller makes to the result never reach the stored
    // definition.
    return serverDefiniton.cloneMe();
  }

  public String getHostName() {
    // The three getters each make a copy through getServerDefinition before reading one field.
    return getServerDefinition().getHostName();
  }

  public int getPortNumber() {
    return getServerDefinition().getPortNumber();
  }

  public String getOutputPath() {
    return getServerDefinition().getOutputPath();
  }

  static String toXmlString(ServerDefinition serverDefinition) {
    ScheduleParameters servDef = new ScheduleParameters();

    com.qualara.execution.xml.Node         serverNode         = new com.qualara.execution.xml.Node();
    serverNode.setName(SERVER_NODE_NAME);
    serverNode.setObjectType(SERVER_NODE_TYPE);
    
    com.qualara.execution.xml.Simple       hostName           = new com.qualara.execution.xml.Simple();
    hostName.setDescription("The fully qualified name of the clementine server.");
    hostName.setName(HOST_NODE_NAME);
    hostName.setObjectType(HOST_NODE_TYPE);
    hostName.setValue(serverDefinition.getHostName());

    com.qualara.execution.xml.Simple       portNumber         = new com.qualara.execution.xml.Simple();
    portNumber.setDescription("The port number used to connect to the clementine server.");
    portNumber.setName(PORT_NODE_NAME);
    portNumber.setObjectType(PORT_NODE_TYPE);
    // The port is written as decimal text, for example 8080 becomes "8080", which
    // toServerDefinition reads back with Integer.parseInt.
    portNumber.setValue(Integer.toString(serverDefinition.getPortNumber()));

    com.qualara.execution.xml.Simple       output             = new com.qualara.execution.xml.Simple();
    output.setDescription("The server directory used to store stream generated output.");
    output.setName(OUTPUT_NODE_NAME);
    output.setObjectType(OUTPUT_NODE_TYPE);
    output.setValue(serverDefinition.getOutputPath());

    servDef.addNode(serverNode);

    NodeItem hostNode = new NodeItem();
    hostNode.setSimple(hostName);

    NodeItem portNode = new NodeItem();
    portNode.setSimple(portNumber);

    NodeItem outputNode = new NodeItem();
    outputNode.setSimple(output);

    // Items are written in the order host, port, output, but the reader matches them by object
    // type, so their position does not matter.
    serverNode.addNodeItem(hostNode);
    serverNode.addNodeItem(portNode);
    serverNode.addNodeItem(outputNode);

    java.io.StringWriter sw = new java.io.StringWriter();
    try {
      // Marshalling errors are rethrown unchecked with the original exception attached as the
      // cause.
      servDef.marshal(sw);
    }
    catch (Exception e) {
      throw new RuntimeException("Unable to generate XML for this ServerDefinition.", e);
    }
    return sw.toString();
  }
  
  /**
   * Only the first node of the document is read. Items whose type matches none of the three keys
   * are ignored, and a missing item leaves its default: a null host or output path, or port 0.
   */
  static ServerDefinition toServerDefinition(String definitionName, byte[] xmlStringBytes) 
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    ServerDefinition toReturn = new ServerDefinition();
    toReturn.setDefinitionName(definitionName);
    // The bytes are decoded with the platform default charset because no charset is given to the
    // reader.
    java.io.InputStreamReader isr = new java.io.InputStreamReader(new java.io.ByteArrayInputStream(xmlStringBytes));
    ScheduleParameters serverDefinition =
      (ScheduleParameters) ScheduleParameters.unmarshal(isr);
    Node serverDefNode = serverDefinition.getNode(0);
    NodeItem[] children = serverDefNode.getNodeItem();
    for (int i = 0; i < children.length; i++) {
      com.qualara.execution.xml.Simple simp = children[i].getSimple();
      // Items that carry no Simple value are skipped.
      if (simp != null) {
        String simpleType = simp.getObjectType();
        if (HOST_NODE_TYPE.equals(simpleType)) {
          toReturn.setHostName(simp.getValue());
        }
        else if (PORT_NODE_TYPE.equals(simpleType)) {
          // "abc" throws NumberFormatException here, and "70000" parses but is rejected by
          // setPortNumber.
          toReturn.setPortNumber(Integer.parseInt(simp.getValue()));
        }
        else if (OUTPUT_NODE_TYPE.equals(simpleType)) {
          toReturn.setOutputPath(simp.getValue());
        }
      }
    }
    return toReturn;
  }
}
