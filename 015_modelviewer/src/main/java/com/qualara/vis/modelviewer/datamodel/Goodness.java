/*
 * Reads the description and value attributes from a DOM node once, at construction, and exposes
 * them read-only; an attribute absent from the node leaves its field null.
 */
package com.qualara.vis.modelviewer.datamodel;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Goodness {
	private String description;
	private String value;
	
	private enum GoodnessAttribute {
		description, value
	}
	
	public Goodness(Node goodnessNode) {
		makeGoodnessAttributes(goodnessNode);
	}		
	
	
	public Enum[] getAttributeNames() {
		return GoodnessAttribute.values();
	}
		
	public String getDescription() {
		return description;
	}
	public String getValue() {
		return value;
	}

	private void makeGoodnessAttributes(Node inNode)
	{
		NamedNodeMap nnm = inNode.getAttributes();

		// The enum constant names double as the XML attribute names, so renaming a constant
		// changes which attribute is read.
		description = getNodeAttributeValue(String.valueOf(GoodnessAttribute.description), nnm);
		value = getNodeAttributeValue(String.valueOf(GoodnessAttribute.value), nnm);
	}
	private String getNodeAttributeValue(String attributeName,
			NamedNodeMap namedNodeMap) {
		String ret = null;
		Node theAttr = namedNodeMap.getNamedItem(attributeName);
		if (attributeName != null && theAttr != null) {
			ret = theAttr.getNodeValue();
		}
		return ret;
	}
}
