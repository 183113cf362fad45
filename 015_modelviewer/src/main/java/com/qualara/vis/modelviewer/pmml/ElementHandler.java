package com.qualara.vis.modelviewer.pmml;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.datamodel.common.DataDictionary;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.MiningField;
import com.qualara.vis.modelviewer.exception.ModelViewerException;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The ElementHandler class is used to process a portion of
 * the PMML model and ensure all the data is present for this portion
 * of the model. Such handler must be implemented for each
 * sub-tree in a PMML model that parses parts of the PMML model
 * and add the corresponding datamodel objects to a given
 * {@link com.qualara.vis.modelviewer.datamodel.DataModel} object.
 *
 * A new handler should be added for each child node of
 * the pmml root node that contains significant data to be
 * interpreted.
 *
 */
public abstract class ElementHandler
{

    /**
     * The datamodel being constructed.
     */
    protected final DataModel  dataModel;

    /**
     * Construct new handler.
     *
     * @param dataModel the datamodel being constructed.
     */
    public ElementHandler(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * Extract data from the PMML document and update the datamodel.
     *
     * @param pmmlDoc - the PMML document being processed.
     * @throws ModelViewerException thrown if an issue is encountered reading
     *    the PMML model, such as missing required nodes. This does
     *    not include certain cases, such as missing sub-tree data.
     */
    public abstract void process(Document pmmlDoc)
        throws ModelViewerException;

    /**
     * Get the attributes for a DOM node.
     *
     * @param elementNode - the node to extract attributes
     * @return a Map with the attribute name as the key and attribute value
     * as map value.
     */
    public static Map<String, String> getAttributes(Node elementNode) {
        // A null node is rejected explicitly, and non-element nodes such as text or comment nodes
        // are rejected because only elements carry attributes.
        if ( elementNode == null ) {
          throw new NullPointerException("null node");
        }

        if ( elementNode.getNodeType() != Node.ELEMENT_NODE ) {
          throw new IllegalArgumentException("not element node");
        }
        Element element = (Element) elementNode;

        // A new map is returned on each call, so callers may modify it. An element without
        // attributes gives an empty map.
        Map<String, String> result = new HashMap<String, String>();
        if ( element.hasAttributes() ) {
            NamedNodeMap attributes = element.getAttributes();
            for ( int i = 0 ; i < attributes.getLength() ; i++ ) {
                Node attributeNode = attributes.item(i);
                result.put(attributeNode.getNodeName(),
                        attributeNode.getNodeValue());
            }
        }
        return result;
    }

    /**
     * Create a new Feature object.
     *
     * @param miningField the mining field.
     * @param dataDictionary the model's data dictionary.
     * @return the newly constructed Feature.
     */
    protected Feature createFeature(MiningField miningField,
            DataDictionary dataDictionary) {
        Feature feature = new Feature(miningField.getName(),
                miningField.getImportance());
        // get display name from DataDictionary if it exists there
        if ( null != dataDictionary ) {
            // The name is assumed to be in the dictionary; a missing entry throws a
            // NullPointerException.
            DataField dataField = dataDictionary.get(feature.getFeatureName());
            feature.setDisplayName(dataField.getDisplayName());
        }

        // determine if this is categorical or not
        DataField f = dataModel.getDataField(miningField.getName());
        if ( f.getOptype().equals("categorical")) {
          feature.setCategorical(true);
        } else {
          feature.setCategorical(false);
        }

        return feature;
    }

}
