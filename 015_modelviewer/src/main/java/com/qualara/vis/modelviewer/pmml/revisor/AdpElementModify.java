/*
 * Writes each field's display usage type back into the PMML DOM. For every Extension element
 * directly under a DataField or DerivedField, it looks the field up in the DataModel by its name
 * attribute. When the model's usage type differs from its display usage type, it overwrites the
 * value attribute of the first UsageType element beneath that Extension. Fields unknown to the
 * model, or without any UsageType element, are left unchanged.
 */
package com.qualara.vis.modelviewer.pmml.revisor;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.FieldExtendedInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdpElementModify extends ElementModify{

    public AdpElementModify(DataModel dataModel) {
        super(dataModel);
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.modelviewer.pmml.revisor.ElementModify#process(org.w3c.dom.Document)
     */
    @Override
    public void process(Document document) {
        //1 Get all of Extension children nodes.
        NodeList extensionNodes = document.getElementsByTagName("Extension");
        
        //2 Find <Extension> node whose parent is <DataField> or <DerivedField>
        for(int i = 0; i < extensionNodes.getLength(); i++ ){
            Node extensionNode = extensionNodes.item(i);
            // The list from getElementsByTagName holds only elements, so this check passes for
            // every item; the edits below only set attributes, so the list keeps its length during
            // the loop.
            if(extensionNode.getNodeType() == Node.ELEMENT_NODE){
                Node parentNode = extensionNode.getParentNode();
                if(parentNode.getNodeName().equals("DataField") || parentNode.getNodeName().equals("DerivedField")){
                    //3 Get Field name.
                    String name = ((Element)parentNode).getAttribute("name");
                    //4 Get FieldExtendedInfo by Field name from DataModel, then replace its UsageType.
                    FieldExtendedInfo fieldExtendedInfo = dataModel.getVariableInfo(name);
                    // A null lookup, for example a field named in the PMML but absent from the
                    // DataModel, skips that field.
                    if(null != fieldExtendedInfo && fieldExtendedInfo.getUsageType() != fieldExtendedInfo.getDisplayUsageType()){
                        // This search covers all descendants of the Extension, not only its direct
                        // children, and only the first match in document order is rewritten.
                        NodeList usageTypes = ((Element)extensionNode).getElementsByTagName("UsageType");
                        if(null != usageTypes && usageTypes.getLength() >0 ){
                            Element oldUsageType = (Element)usageTypes.item(0);
                            oldUsageType.setAttribute("value", fieldExtendedInfo.getDisplayUsageType());
                        }
                    }
                }
            }
        }
        
    }

}
