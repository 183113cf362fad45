/*
 * Turns an element's name and value attributes into a StructuredTableAttribute key/value pair; the
 * node must be an Element or the cast throws.
 */
package com.qualara.vis.modelviewer.pmml.npar;

import com.qualara.vis.modelviewer.datamodel.StructuredTableAttribute;
import com.qualara.vis.modelviewer.exception.ModelViewerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AttributeElementHandler {
	public StructuredTableAttribute process(Node node) throws ModelViewerException
	{
		String value = ((Element)node).getAttribute("value");
		String key = ((Element)node).getAttribute("name");
		return new StructuredTableAttribute(key, value);
	}
}
