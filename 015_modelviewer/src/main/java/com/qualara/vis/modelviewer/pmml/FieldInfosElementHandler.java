package com.qualara.vis.modelviewer.pmml;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.FieldInfo;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.exception.BadPMMLException;
import com.qualara.vis.modelviewer.exception.ModelViewerException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The FieldInfosElementHandler class processes SPSSInc FieldInfos node
 * from PMML file and stores results in DataModel object for further processing
 * during PMML visualization.
 */
public class FieldInfosElementHandler
    extends ElementHandler
{

    /**
     * Creates ElementHandler associated with DataModel object.
     *
     * @param dataModel         the DataModel object to associate with this ElementHandler
     */
    public FieldInfosElementHandler(DataModel dataModel) {
        super(dataModel);
    }

    /**
     * Process the FieldInfos node in the PMML document.
     *
     * @param pmmlDoc the PMML document being processed
     * @throws ModelViewerException if a FieldInfo has a missing or bad varIndex
     */
    @Override
    public void process(Document pmmlDoc)
        throws ModelViewerException
    {

        // Get the FieldInfos node
        NodeList fieldInfoNodes = pmmlDoc.getElementsByTagName("FieldInfos");

        // Handle all the node elements
        if ( fieldInfoNodes == null || fieldInfoNodes.getLength() <= 0 ) {
            // this node is missed - nothing to do
            return;
        }

        Element fieldInfos = (Element) fieldInfoNodes.item(0);
        NodeList fieldInfoList =
            fieldInfos.getElementsByTagName("FieldInfo");
        if ( fieldInfoList == null || fieldInfoList.getLength() <= 0 ) {
            // this node is missed - nothing to do
            return;
        }

        Map<String, FieldInfo> fieldInfoMap =
            new LinkedHashMap<String, FieldInfo>();
        // The map is attached before it is filled, so a BadPMMLException part way through leaves a
        // partly filled map on the data model.
        dataModel.setFieldInfoMap(fieldInfoMap);
        for ( int i = 0 ; i < fieldInfoList.getLength() ; i++ ) {
            FieldInfo fieldInfo = new FieldInfo();

            Element element = (Element) fieldInfoList.item(i);
            // DOM getAttribute returns an empty string, never null, for an absent attribute, so a
            // missing varIndex reaches setVarIndex.
            String attrValue = element.getAttribute("varIndex");
            if ( null == attrValue ) {
                // required attribute is missed.
                throw new BadPMMLException("varIndex is required in FieldInfo");
            }

            try {
                fieldInfo.setVarIndex(attrValue);
            } catch (NumberFormatException e) {
                throw new BadPMMLException(
                    "Bad value of parameter varIndex of tag FieldInfo");
            }

            NodeList children = element.getChildNodes();

            if ( children != null ) {
                Map<String, SimpleTable> simpleTables =
                    new LinkedHashMap<String, SimpleTable>();
                Map<String, StructuredTable> structuredTables =
                    new LinkedHashMap<String, StructuredTable>();

                for ( int j = 0 ; j < children.getLength() ; j++ ) {
                    Node node = children.item(j);
                    if ( node != null ) {
                        if ( "SimpleTable".equals(node.getNodeName()) ) {
                            SimpleTable table =
                                (new SimpleTableHandler()).process(node);
                            simpleTables.put(table.getTableName(), table);
                        } else if ( "StructuredTable".equals(node.getNodeName()) ) {
                            StructuredTable table =
                                (new StructuredTableElementHandler()).process(node);
                            // A null structured table is skipped; simple tables are not checked
                            // for null.
                            if ( table != null ) {
                                structuredTables.put(table.getName(), table);
                            }
                        }
                    }
                }
                // Table maps are set only when they are non-empty, so they stay unset rather than
                // empty.
                if ( simpleTables.size() > 0 ) {
                    fieldInfo.setSimpleTables(simpleTables);
                }
                if ( structuredTables.size() > 0 ) {
                    fieldInfo.setStructuredTables(structuredTables);
                }
                // Entries are keyed by varIndex, so a duplicate index replaces the earlier
                // FieldInfo.
                fieldInfoMap.put(fieldInfo.getVarIndex(), fieldInfo);
            }
        }
    }

}
