/*
 * Builds a StructuredTable tree from a StructuredTable element, named by its name attribute. It
 * recurses into nested StructuredTable children and hands Attribute and SimpleTable children to
 * their own handlers, adding the results in document order.
 */
package com.qualara.vis.modelviewer.pmml;

import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.exception.ModelViewerException;
import com.qualara.vis.modelviewer.pmml.npar.AttributeElementHandler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StructuredTableElementHandler {

    public StructuredTableElementHandler() {

    }

    /**
     * Returns null for null input; a non-null node must be an Element or the cast fails. Only
     * direct children are examined, and any child not named Attribute, StructuredTable or
     * SimpleTable, such as a whitespace text node, is skipped.
     */
    public StructuredTable process(Node node) throws ModelViewerException {
        if (null == node) {
            return null;
        }

        Element table = (Element) node;
        String tableName = table.getAttribute("name");
        StructuredTable structuredTable = new StructuredTable(tableName);

        NodeList childrenNode = node.getChildNodes();
        if (null == childrenNode) {
            return structuredTable;
        }
        for (int i = 0; i < childrenNode.getLength(); i++) {
            Node childNode = childrenNode.item(i);
            if (null == childNode) {
                continue;
            }
            if ("Attribute".equals(childNode.getNodeName())) {

                AttributeElementHandler handler = new AttributeElementHandler();
                structuredTable.add(handler.process(childNode));

            } else if ("StructuredTable".equals(childNode.getNodeName())) {

                StructuredTable childStructuredTable = process(childNode);
                if (null != childStructuredTable) {
                    structuredTable.add(childStructuredTable);
                }
            } else if ("SimpleTable".equals(childNode.getNodeName())) {

                // This handler gets no data model, so a nested simple table keeps its rows as
                // split strings.
                SimpleTableHandler handler = new SimpleTableHandler();
                SimpleTable childSimpleTable = handler.process(childNode);
                if (null != childSimpleTable) {
                    structuredTable.add(childSimpleTable);
                }
            }
        }
        return structuredTable;
    }
}
