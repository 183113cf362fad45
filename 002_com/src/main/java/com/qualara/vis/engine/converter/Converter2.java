package com.qualara.vis.engine.converter;

import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.XmlSerialization;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * class to upgrade an older graphspec DOM to the current form.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Converter2 {
  
    private static int hiddenStyleCount = 101;  
  
    //update viz xml doc
    public static void update(Element node) {
        // The walk mutates the tree in place: obsolete and format nodes are detached or replaced,
        // so callers must not hold references to them afterwards. The node must be attached to a
        // parent when it is one of those tags.
        Document doc = node.getOwnerDocument();
        // remove the old tags, name/value pairs
        if (node.getTagName().equalsIgnoreCase("interactive3dRotation")){
            // The removed node's children are not visited, since the if-chain ends before the
            // child walk.
            node.getParentNode().removeChild(node); // ignore the obsolete information
        }
        // multiple format tags handled here
        else if (node.getTagName().equals("stringFormat") || 
                    node.getTagName().equals("numberFormat")  ||
                    node.getTagName().equals("dateTimeFormat") ||
                    node.getTagName().equals("elapsedTimeFormat")  ){
            
            // Captured before the node is replaced, because replaceChild needs the parent that
            // still holds the old node.
            Node parent = node.getParentNode();
            
            // create a replacement node
            Element replacement = doc.createElement("format");
            
            // temporary holder for the children of the old node
            Element replacementCopy = doc.createElement("format");
            
            // move the children of the old node to the holder (in reverse order)
            NodeList childNodes = node.getChildNodes();
            Node k;
            // Iterating from the end keeps indices valid while removeChild shrinks the live
            // NodeList; the holder therefore receives children last-first, e.g. a,b,c becomes
            // c,b,a.
            for (int j = childNodes.getLength() - 1; j >= 0; j--) {
                k = childNodes.item(j);
                node.removeChild(k);
                replacementCopy.appendChild(k);
            }
            
            // move them on to the replacement, restoring the original order
            NodeList childNodesCopy = replacementCopy.getChildNodes();
            // A second reverse pass turns c,b,a back into a,b,c on the replacement, so the
            // original child order is preserved.
            for (int j = childNodesCopy.getLength() - 1; j >= 0; j--) {
                k = childNodesCopy.item(j);
                replacementCopy.removeChild(k);
                replacement.appendChild(k);
            }
            
            // process the attributes
            Node n;
            
            NamedNodeMap a = node.getAttributes();
            // Removing attributes shrinks the live NamedNodeMap, so the loop runs backwards; the
            // detached Attr n keeps its name and value for the copy.
            for (int i = a.getLength() - 1; i >= 0; i--) {
                n = a.item(i);
                // update base format for elapsedTimeFormat
                if (node.getTagName().equals("elapsedTimeFormat") && n.getNodeName().equals("baseFormat")) {
                    // Only baseFormat on elapsedTimeFormat is rewritten; the new value is what
                    // gets copied to the replacement.
                    n.setNodeValue("elapsedTime");
                }  node.removeAttribute(n.getNodeName());
                replacement.setAttribute(n.getNodeName(), n.getNodeValue());
            }
            
            // replace the old node with the new one
            parent.replaceChild(replacement, node);
            // Returns without visiting the moved children, so nested format tags inside a format
            // tag stay unconverted.
            return;
            
        } else if (node.getTagName().equals("setFormat")
                && node.getAttributeNode("reset") == null) {
                // An explicit reset attribute is left as it is; only a missing one is filled in.
                node.setAttribute("reset", "true");
        }
        
        // walk backwards since updating a child may remove it from this list
        NodeList nl = node.getChildNodes();
        // Backward iteration also matters here because a child update may remove or replace that
        // child in the live list.
        for (int j = nl.getLength() - 1; j >= 0; j--) {
            Node nodeItem = nl.item(j);
            if (nodeItem.getNodeType() == Node.ELEMENT_NODE) {
                update((Element)nodeItem);
            }
        }
    }
    
    /**
     * Returns graph specification string writing primitive xml element
     * 
     * @param graphElement graph specification xml element
     * @return xml string
     */
    public static String toXml(Element graphElement) {
        XmlSerialization serializer = new XmlSerialization();
        StringWriter writer = new StringWriter();
        try {
            // StringWriter itself does not fail, but the serializer's signature declares
            // IOException, which is rethrown unchecked.
            serializer.write(graphElement, writer);
        } catch (IOException e) {
            throw new VisualizationRuntimeException(e);
        }
        return writer.toString();
    }
    
    /**
     * Returns graph specification string writing primitive xml element
     * 
     * @param graphNode graph specification xml node
     * @return xml string
     */
    public static String toXmlNode(Node graphNode) {
        XmlSerialization serializer = new XmlSerialization();
        StringWriter writer = new StringWriter();
        try {
            serializer.write(graphNode, writer);
        } catch (IOException e) {
            throw new VisualizationRuntimeException(e);
        }
        return writer.toString();
        
    } 
   
    /**
     * Upgrade a sub-data dom
     * @param subDataElement sub-data dom
     */
    public static void convert(Element subDataElement) {
        update(subDataElement);
    }
     
} // end of class definition
